/*
 * A client-side smoke-trail particle that takes its motion and fading state from its superclass,
 * decides at spawn whether to survive, and draws itself as one camera-facing textured quad. The
 * constructor passes every setting up, then runs shouldRender once, which may remove the particle
 * immediately based on client config and the game's particle setting. Each frame, render reads the
 * position, size, colour and alpha held in inherited fields.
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

public class SmokeTrailParticle extends VolcanoSmokeParticle
{
    public SmokeTrailParticle(
            ClientLevel level, double x, double y, double z, boolean hasPhysics, int baseLifeTime, int fadeInTicks, int fadeOutTicks,
            Color baseColor, double startSize, boolean affectedByWind, double windOffset, double windMovementFactor, double windVerticalFactor, double windSizeFactor, SpriteSet spriteSet) {

        super(level, x, y, z, hasPhysics, baseLifeTime, fadeInTicks, fadeOutTicks, baseColor, startSize, affectedByWind, windOffset, windMovementFactor, windVerticalFactor, windSizeFactor, spriteSet);

        shouldRender(level.getRandom());
    }

    @Override
    public void shouldRender(RandomSource random) {
        // When the trail config is off, the particle is removed before any random draw.
        if (!Config.CLIENT.showSmokeTrailParticles.get()) {
            remove();
            return;
        }
        // Thin out particles according to the particle setting
        ParticleStatus particleStatus = Minecraft.getInstance().options.particles().get();
        // ALL leaves the removed flag as it was. DECREASED drops about one in five (nextInt(5) ==
        // 0) and MINIMAL about one in two. These cases set the flag directly instead of calling
        // remove().
        switch (particleStatus) {
            case DECREASED:
                this.removed = random.nextInt(5) == 0;
                break;
            case MINIMAL:
                this.removed = random.nextBoolean();
                break;
        }
        // Particles that survive face a second filter: one stays only if a draw in [0, 1) is at
        // most smokeTrailCount. With DECREASED and a count of 0.5, about 0.8 × 0.5 = 40% remain,
        // and a count of 1 or more keeps every survivor.
        if (!this.removed && random.nextFloat() > Config.CLIENT.smokeTrailCount.get()) {
            // Don't render
            remove();
        }
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        // Drawing is also skipped if the config was switched off after the particle spawned.
        if (this.removed || !this.isWithinRenderDistance || !Config.CLIENT.showSmokeTrailParticles.get()) {
            return;
        }

        // The stack is a fresh local one each call, so its transforms stay out of the caller's
        // matrices.
        PoseStack poseStack = new PoseStack();
        poseStack.pushPose();

        // === Transform to particle position ===
        Vec3 cameraPos = camera.getPosition();
        // Interpolates between last tick's and this tick's position, relative to the camera. For
        // example, xo 10, x 11, partialTicks 0.5 and camera x 8 give px 2.5.
        float px = (float)(Mth.lerp(partialTicks, this.xo, this.x) - cameraPos.x());
        float py = (float)(Mth.lerp(partialTicks, this.yo, this.y) - cameraPos.y());
        float pz = (float)(Mth.lerp(partialTicks, this.zo, this.z) - cameraPos.z());

        poseStack.translate(px, py, pz);

        // === Apply billboarding ===
        Quaternionf camRot = camera.rotation();
        // Rotating by the camera's orientation turns the quad to face the viewer.
        poseStack.mulPose(camRot);

        // Apply scale
        poseStack.scale((float) this.renderSize, (float) this.renderSize, (float) this.renderSize);

        Matrix4f matrix = poseStack.last().pose();

        float u0 = this.getU0();
        float u1 = this.getU1();
        float v0 = this.getV0();
        float v1 = this.getV1();

        int r = this.color.getRed();
        int g = this.color.getGreen();
        int b = this.color.getBlue();
        // Alpha is scaled to 0–255, clamped, then truncated, so 0.5 gives 127 and 1.2 gives 255.
        int a = (int) Mth.clamp(this.alpha * 255, 0, 255);

        // Light is sampled once and shared by all four vertices.
        int lightColor = this.getLightColor(partialTicks);

        // Corners 0 to 3 take UVs (u0,v1), (u1,v1), (u1,v0) and (u0,v0), which spreads the
        // sprite's full region over the quad.
        buffer.addVertex(matrix, ClientHelpers.CORNERS[0].x, ClientHelpers.CORNERS[0].y, ClientHelpers.CORNERS[0].z)
                .setUv(u0, v1)
                .setColor(r, g, b, a)
                .setLight(lightColor);

        buffer.addVertex(matrix, ClientHelpers.CORNERS[1].x, ClientHelpers.CORNERS[1].y, ClientHelpers.CORNERS[1].z)
                .setUv(u1, v1)
                .setColor(r, g, b, a)
                .setLight(lightColor);

        buffer.addVertex(matrix, ClientHelpers.CORNERS[2].x, ClientHelpers.CORNERS[2].y, ClientHelpers.CORNERS[2].z)
                .setUv(u1, v0)
                .setColor(r, g, b, a)
                .setLight(lightColor);

        buffer.addVertex(matrix, ClientHelpers.CORNERS[3].x, ClientHelpers.CORNERS[3].y, ClientHelpers.CORNERS[3].z)
                .setUv(u0, v0)
                .setColor(r, g, b, a)
                .setLight(lightColor);

        poseStack.popPose();
    }
}
