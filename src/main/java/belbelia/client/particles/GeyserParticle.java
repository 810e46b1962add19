/*
 * Client-side geyser particle that draws one camera-facing textured quad itself instead of going
 * through the shared particle sheet. The constructor fixes the size, the texture and a random
 * shrink duration, and may discard the particle at once based on config and the video particle
 * setting. Each tick refreshes the distance flag that render reads and recalculates renderSize,
 * which holds for a few ticks, then eases down to zero and removes the particle.
 */
package belbelia.client.particles;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import belbelia.config.Config;
import belbelia.util.TFCVHelpers;

public class GeyserParticle extends TextureSheetParticle {
    /**
     * Unit square centred on the origin in the XY plane, listed counterclockwise from bottom-left.
     * Once scaled by renderSize and turned by the camera rotation, it becomes the billboard, and
     * its order matches the UVs set in render.
     */
    public static final Vector3f[] CORNERS = new Vector3f[] {
            new Vector3f(-0.5F, -0.5F, 0.0F), new Vector3f(0.5F, -0.5F, 0.0F), new Vector3f(0.5F, 0.5F, 0.0F), new Vector3f(-0.5F, 0.5F, 0.0F)
    };

    public static final int GROWTH_DELAY = 5;
    public final double size;
    public double renderSize;
    public int age;
    public final boolean isLava;
    public final ResourceLocation sprite;
    public boolean isWithinRenderDistance = false;
    /**
     * Number of ticks the shrink takes after GROWTH_DELAY, picked once per particle from 20 to 50
     * inclusive, so neighbouring particles vanish at different times.
     */
    public final int growthDuration;

    public GeyserParticle(ClientLevel level, double x, double y, double z, double startSize, boolean isLava) {
        super(level, x, y, z);

        this.age = 0;
        this.lifetime = 800;
        this.gravity = 0.0F;
        this.alpha = 0.0F;
        this.hasPhysics = false;
        this.isLava = isLava;
        this.size = startSize;
        this.renderSize = startSize;
        this.growthDuration = level.getRandom().nextIntBetweenInclusive(20, 50);

        String type = isLava ? "lava" : "water";
        this.sprite = TFCVHelpers.identifier("textures/particle/" + type + ".png");

        this.setSize((float) size, (float) size);
        shouldRender(this.random);
    }

    /**
     * Decides whether or not to render this particle - can be cancelled by client options
     */
    public void shouldRender(RandomSource random) {
        if (!Config.CLIENT.showGeyserTrailParticles.get()) {
            remove(); // Get rid of all trail particles if disabled via config
            return;
        }

        ParticleStatus particleStatus = Minecraft.getInstance().options.particles().get();
        switch (particleStatus) {
            // Lower particle settings cull at random: DECREASED drops about one in five particles
            // and MINIMAL about half. Other settings leave the flag unchanged.
            case ParticleStatus.DECREASED -> this.removed = random.nextInt(5) == 0;
            case ParticleStatus.MINIMAL -> this.removed = random.nextBoolean();
        }

        // Handle client config option
        if (!this.removed && random.nextFloat() > Config.CLIENT.geyserTrailCount.get()) {
            // Reached when nextFloat() exceeds geyserTrailCount, so the config value is the share
            // that is kept. With 0.25, roughly a quarter of the particles not already culled
            // survive.
            remove();
        }
    }

    @Override
    public void tick() {
        if (removed)
            return;

        super.tick(); // Update xo, yo, zo for render interpolation

        Minecraft mc = Minecraft.getInstance();
        // Drawing is skipped beyond 512 blocks from the player. The check runs every tick because
        // either side may move.
        this.isWithinRenderDistance = mc.player.position().distanceTo(new Vec3(x, y, z)) <= 512;

        updateSize();
        // This is only a backstop: updateSize reaches zero and removes the particle by age
        // GROWTH_DELAY + growthDuration (at most 55), long before the 800-tick lifetime.
        if (age > lifetime)
            remove();
        age++;
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        if (removed || !isWithinRenderDistance || renderSize <= 0.005)
            return;

        if (!Config.CLIENT.showGeyserTrailParticles.get())
            return;

        // Begin buffer
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);

        // Setup render system
        RenderSystem.setShader(GameRenderer::getParticleShader);
        // Because of the CUSTOM render type, the buffer passed in goes unused. This method sets
        // its own shader, blending, texture, depth writes and culling, then draws its quad
        // immediately.
        translucentTransparency();
        RenderSystem.setShaderTexture(0, this.sprite);
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();

        // Create pose stack
        PoseStack poseStack = new PoseStack();
        poseStack.pushPose();
        Vec3 cameraPos = camera.getPosition();
        poseStack.translate(x - cameraPos.x(), y - cameraPos.y(), z - cameraPos.z());

        Quaternionf camRot = camera.rotation();
        // The translation places the quad relative to the camera, and the camera rotation turns
        // the XY-plane quad to face the viewer.
        poseStack.mulPose(camRot);
        poseStack.scale((float) renderSize, (float) renderSize, (float) renderSize);
        Matrix4f matrix = poseStack.last().pose();

        // UVs
        float u0 = 0;
        float v0 = 0;
        float u1 = 1;
        float v1 = 1;

        // Colors
        int r = 255;
        int g = 255;
        int b = 255;
        int a = 255;

        // Light values
        int light = isLava ? LightTexture.FULL_BRIGHT : getLightColor(partialTicks);

        // Bottom corners take v1 and top corners take v0, so the image stands upright. Lava uses
        // FULL_BRIGHT and ignores world light, while water samples the light at its position.
        builder.addVertex(matrix, CORNERS[0].x, CORNERS[0].y, CORNERS[0].z).setUv(u0, v1).setColor(r, g, b, a).setLight(light);
        builder.addVertex(matrix, CORNERS[1].x, CORNERS[1].y, CORNERS[1].z).setUv(u1, v1).setColor(r, g, b, a).setLight(light);
        builder.addVertex(matrix, CORNERS[2].x, CORNERS[2].y, CORNERS[2].z).setUv(u1, v0).setColor(r, g, b, a).setLight(light);
        builder.addVertex(matrix, CORNERS[3].x, CORNERS[3].y, CORNERS[3].z).setUv(u0, v0).setColor(r, g, b, a).setLight(light);

        poseStack.popPose();
        BufferUploader.drawWithShader(builder.buildOrThrow());
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.CUSTOM;
    }

    @Override
    public AABB getRenderBoundingBox(float partialTicks) {
        // Inflated by one block on each side, so culling does not drop the particle when the drawn
        // quad extends past its small box.
        return getBoundingBox().inflate(1.0D);
    }

    public void updateSize() {
        if (age < GROWTH_DELAY)
            return;

        // Growth animation
        int t = age - GROWTH_DELAY; // Account for delay in cubic interpolation
        // Smoothstep easing: with p running from 0 to 1 over growthDuration ticks, eased = 3p² −
        // 2p³ and renderSize = size × (1 − eased). With growthDuration 20 and age 15, t = 10, p =
        // 0.5 and eased = 0.5, so the quad is half its start size; at t ≥ 20 it reaches 0.
        double progress = Mth.clamp((double) t / growthDuration, 0, 1);
        double eased = (3 * progress * progress) - (2 * (progress * progress * progress));
        double growth = 1 - eased;

        this.renderSize = (float) (size * growth);

        if (renderSize <= 0.005)
            remove();
    }

    public static final void translucentTransparency() {
        RenderSystem.enableBlend();
        // Colour blends source alpha over one minus source alpha. The alpha channel uses ONE and
        // ONE_MINUS_SRC_ALPHA, so the stored alpha is not scaled a second time.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
    }
}
