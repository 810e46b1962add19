// Stand-in for Minecraft TextureSheetParticle: a particle drawn as one camera-facing quad with a sprite from its sprite set.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class TextureSheetParticle extends Particle {
    private static final float[][] QUAD = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}};

    protected TextureAtlasSprite sprite;
    protected float quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    protected void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    public void pickSprite(SpriteSet sprites) {
        setSprite(sprites.get(random));
    }

    public void setSpriteFromAge(SpriteSet sprites) {
        if (!removed) {
            setSprite(sprites.get(age, lifetime));
        }
    }

    public float getQuadSize(float partialTicks) {
        return quadSize;
    }

    /**
     * A null sprite yields the full 0 to 1 range in this stub, whereas Minecraft's getters read
     * the sprite directly and throw.
     */
    protected float getU0() {
        return sprite == null ? 0.0F : sprite.getU0();
    }

    protected float getU1() {
        return sprite == null ? 1.0F : sprite.getU1();
    }

    protected float getV0() {
        return sprite == null ? 0.0F : sprite.getV0();
    }

    protected float getV1() {
        return sprite == null ? 1.0F : sprite.getV1();
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        Vec3 cam = camera.getPosition();
        float px = (float) (xo + (x - xo) * partialTicks - cam.x());
        float py = (float) (yo + (y - yo) * partialTicks - cam.y());
        float pz = (float) (zo + (z - zo) * partialTicks - cam.z());
        // Particle roll is not applied here, whereas Minecraft also turns the quad by its
        // interpolated roll.
        Quaternionf rotation = camera.rotation();
        float size = getQuadSize(partialTicks);
        float[] us = {getU1(), getU1(), getU0(), getU0()};
        float[] vs = {getV1(), getV0(), getV0(), getV1()};
        int light = getLightColor(partialTicks);
        for (int i = 0; i < 4; i++) {
            Vector3f corner = new Vector3f(QUAD[i][0], QUAD[i][1], 0).rotate(rotation).mul(size).add(px, py, pz);
            buffer.addVertex(corner.x(), corner.y(), corner.z()).setUv(us[i], vs[i]).setColor(rCol, gCol, bCol, alpha).setLight(light);
        }
    }
}
