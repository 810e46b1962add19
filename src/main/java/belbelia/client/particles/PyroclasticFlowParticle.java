/*
 * Draws a pyroclastic-flow particle as a camera-facing quad, building on VolcanoSmokeParticle.
 * When the particle is constructed, it runs a one-time culling check. That check uses the client
 * config and the player's particle setting to decide whether the particle survives. Rendering then
 * skips removed or out-of-range particles. For the rest, it builds a fresh pose from the
 * interpolated position, the camera rotation and renderSize, then emits four vertices.
 */
package belbelia.client.particles;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.Color;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

import belbelia.client.ClientHelpers;
import belbelia.config.Config;

public class PyroclasticFlowParticle extends VolcanoSmokeParticle
{
    public PyroclasticFlowParticle(ClientLevel level, double x, double y, double z, boolean hasPhysics, int baseLifeTime, int fadeInTicks, int fadeOutTicks, Color baseColor, double startSize, boolean affectedByWind, double windOffset, double windMovementFactor, double windVerticalFactor, double windSizeFactor, SpriteSet sprites) {
        super(level, x, y, z, hasPhysics, baseLifeTime, fadeInTicks, fadeOutTicks, baseColor, startSize, affectedByWind, windOffset, windMovementFactor, windVerticalFactor, windSizeFactor, sprites);

        // Decide whether this particle is kept
        shouldRender(level.getRandom());
    }

    /**
     * Culling happens in stages, and a particle removed at any stage is dropped. With DECREASED
     * and a pyroclasticFlowCount of 0.3, about 0.8 × 0.3 = 24% of the particles are kept.
     */
    @Override
    public void shouldRender(RandomSource random) {
        if (!Config.CLIENT.showPyroclasticFlowParticles.get()) {
            remove();
            return;
        }

        final ParticleStatus particleStatus = Minecraft.getInstance().options.particles().get();

        // If the users particle setting is lowered, reduce the chance of the particle being added.
        switch (particleStatus) {
            case DECREASED -> {
                // This assigns removed directly instead of calling remove(): it is true one time
                // in five. The ALL setting matches no case and leaves removed unchanged.
                removed = random.nextInt(5) == 0;
            }
            case MINIMAL -> {
                removed = random.nextBoolean();
            }
        }

        if(removed) return;

        // nextFloat is in [0, 1), so the config value works as a keep fraction: 1.0 keeps
        // everything and 0 removes almost everything.
        if (random.nextFloat() > Config.CLIENT.pyroclasticFlowCount.get()) {
            remove();
        }
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        // The config is checked again here, so turning the option off hides particles that already
        // exist.
        if (removed || !isWithinRenderDistance || !Config.CLIENT.showPyroclasticFlowParticles.get())
            return;

        // Because a new stack is built on every frame, the matrix contains only this particle's
        // camera-relative offset, the camera rotation and the scale.
        PoseStack poseStack = new PoseStack();
        poseStack.pushPose();

        Vec3 cameraPos = camera.getPosition();

        // Apply smooth movement relative to the camera
        float x = (float) (Mth.lerp(partialTicks, this.xo, this.x) - cameraPos.x());
        float y = (float) (Mth.lerp(partialTicks, this.yo, this.y) - cameraPos.y());
        float z = (float) (Mth.lerp(partialTicks, this.zo, this.z) - cameraPos.z());

        poseStack.translate(x, y, z);

        Quaternionf camRot = camera.rotation();
        poseStack.mulPose(camRot);

        poseStack.scale((float) renderSize, (float) renderSize, (float) renderSize);

        Matrix4f matrix = poseStack.last().pose();

        float u0 = this.getU0();
        float u1 = this.getU1();
        float v0 = this.getV0();
        float v1 = this.getV1();

        int r = color.getRed();
        int g = color.getGreen();
        int b = color.getBlue();

        // Converts alpha to a 0–255 byte and clamps it, so an alpha of 1.2 gives 255 rather than
        // 306.
        int a = (int) Mth.clamp(alpha * 255f, 0f, 255f);

        int light = getLightColor(partialTicks);

        // Apply buffer vertices with transformed positions and texture coordinates
        buffer.addVertex(matrix, ClientHelpers.CORNERS[0].x, ClientHelpers.CORNERS[0].y, ClientHelpers.CORNERS[0].z)
            .setUv(u0, v1).setColor(r, g, b, a).setLight(light);
        buffer.addVertex(matrix, ClientHelpers.CORNERS[1].x, ClientHelpers.CORNERS[1].y, ClientHelpers.CORNERS[1].z)
            .setUv(u1, v1).setColor(r, g, b, a).setLight(light);
        buffer.addVertex(matrix, ClientHelpers.CORNERS[2].x, ClientHelpers.CORNERS[2].y, ClientHelpers.CORNERS[2].z)
            .setUv(u1, v0).setColor(r, g, b, a).setLight(light);
        buffer.addVertex(matrix, ClientHelpers.CORNERS[3].x, ClientHelpers.CORNERS[3].y, ClientHelpers.CORNERS[3].z)
            .setUv(u0, v0).setColor(r, g, b, a).setLight(light);

        // Clean up pose matrix
        poseStack.popPose();
    }
}
