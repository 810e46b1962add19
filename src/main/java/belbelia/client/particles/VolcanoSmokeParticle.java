/*
 * Client smoke particle that rises toward a randomized ceiling near the configured cloud altitude,
 * drifts and swells with the local wind, and fades in and out over its life. The constructor rolls
 * per-particle randomness (color jitter, wind offsets, extra size, height thresholds). It may also
 * drop the particle at once through shouldRender, based on config and the particle setting. Each
 * tick runs the base tick with zero velocity, then updateAlpha, updatePosition, the sprite update
 * and updateGrowthSize, before this class's own age counter advances. render then draws one
 * camera-facing quad from the resulting position, size, color and alpha.
 */
package belbelia.client.particles;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.Color;

import net.dries007.tfc.util.climate.Climate;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

import belbelia.client.ClientHelpers;
import belbelia.config.Config;

public class VolcanoSmokeParticle extends TextureSheetParticle {
    // Styling and color-related fields
    public Color color;
    public final int fadeInTicks;
    public final int fadeOutTicks;

    // Lifecycle / animation
    public final double startY;
    public final double size;
    public final boolean affectedByWind;
    public final SpriteSet spriteSet;

    // Render / wind fields
    public double renderSize;
    /**
     * Extra size reached through wind growth, before windSizeFactor and height scaling are
     * applied. It is rolled in [0, 10) only for wind-affected particles.
     */
    public double targetExtraSize = 0.0D;
    public static final int WIND_GROWTH_DELAY = 5;   // ticks
    public static final int WIND_GROWTH_DURATION = 60; // ticks
    /**
     * Tick counter advanced at the end of tick and read by the fade, wind and growth math.
     */
    public int age;
    public ResourceLocation sprite;
    /**
     * Chunk whose wind was last sampled. It is null until the first wind-affected updatePosition,
     * which therefore always re-samples the wind.
     */
    public ChunkPos oldChunk;
    public Vec2 windVec = Vec2.ZERO;
    public boolean isWithinRenderDistance = false;

    /**
     * Random horizontal spread added to the wind vector: Gaussian with standard deviation
     * windOffset, then decayed as the wind takes hold.
     */
    public double xWindOffset;
    public double zWindOffset;

    public final double maxAltitude;
    public final double riseSpeed;
    public final double windOffset;
    public final double windMovementFactor;
    public final double windVerticalFactor;
    public final double windSizeFactor;
    /**
     * Height above the start at which wind and growth reach full strength, rolled from 200 to 350
     * blocks.
     */
    public final double neutralHeightOffset;



    public VolcanoSmokeParticle(ClientLevel level,
                                double x, double y, double z,
                                boolean hasPhysics,
                                int baseLifeTime,
                                int fadeInTicks,
                                int fadeOutTicks,
                                Color baseColor,
                                double startSize,
                                boolean affectedByWind,
                                double windOffset,
                                double windMovementFactor,
                                double windVerticalFactor,
                                double windSizeFactor,
                                SpriteSet spriteSet) {
        super(level, x, y, z);

        RandomSource random = level.getRandom();

        this.age = 0;
        this.lifetime = baseLifeTime;
        this.gravity = 0.0f;
        this.alpha = 0.0f;
        this.hasPhysics = hasPhysics;

        this.startY = y;

        // Each channel gets its own jitter of -10 to +10, then is clamped: a base red of 250
        // rolling +8 gives 255, not 258. Alpha is kept from the base color and sets the peak
        // opacity in updateAlpha.
        int r = Mth.clamp(baseColor.getRed() + random.nextIntBetweenInclusive(-10, 10), 0, 255);
        int g = Mth.clamp(baseColor.getGreen() + random.nextIntBetweenInclusive(-10, 10), 0, 255);
        int b = Mth.clamp(baseColor.getBlue() + random.nextIntBetweenInclusive(-10, 10), 0, 255);
        int a = Mth.clamp(baseColor.getAlpha(), 0, 255);

        this.color = new Color(r, g, b, a);
        this.fadeInTicks = fadeInTicks;
        this.fadeOutTicks = fadeOutTicks;

        this.affectedByWind = affectedByWind;
        this.size = startSize;
        this.renderSize = startSize;

        this.targetExtraSize = affectedByWind ? (level.getRandom().nextDouble() * 10.0D) : 0.0D;

        this.spriteSet = spriteSet;
        setSpriteFromAge(spriteSet);

        // This sets the collision box to the start size. Later growth changes only renderSize, so
        // the box keeps this size.
        this.setSize((float) size, (float) size);

        this.windVec = Climate.get(level).getWind(level, new BlockPos(Mth.floor(this.x), Mth.floor(this.y), Mth.floor(this.z)));
        // May mark the particle removed before it ever ticks; tick and render both return early
        // for removed particles.
        shouldRender(random);

        // With a zero or negative windOffset, both offsets keep their default of zero.
        if (windOffset > 0) {
            this.xWindOffset = random.nextGaussian() * windOffset;
            this.zWindOffset = random.nextGaussian() * windOffset;
        }

        // Top rise speed in blocks per tick; a windVerticalFactor of 2 gives 0.15.
        this.riseSpeed = 0.075D * windVerticalFactor;
        this.windOffset = windOffset;
        this.windMovementFactor = windMovementFactor;
        this.windVerticalFactor = windVerticalFactor;
        this.windSizeFactor = windSizeFactor;

        this.neutralHeightOffset = random.nextIntBetweenInclusive(150, 300) + 50;
        // The rise ceiling is the configured cloud altitude plus 0 to 59 blocks, so plumes level
        // off at staggered heights.
        this.maxAltitude = (Config.CLIENT.cloudAltitude.get() + random.nextInt(60));
    }

    /**
     * Disabled volcano particles are always removed. DECREASED removes about one in five and
     * MINIMAL about half. Survivors are then kept with probability volcanoSmokeCount, so 0.3 keeps
     * roughly 30 percent.
     */
    public void shouldRender(RandomSource random) {

        if (!Config.CLIENT.showVolcanoParticles.get()) {
            remove();
            return;
        }

        switch (Minecraft.getInstance().options.particles().get()) {
            case DECREASED:
                this.removed = random.nextInt(5) == 0;
                break;
            case MINIMAL:
                this.removed = random.nextBoolean();
            case ALL:
            default:
                break;
        }

        if (!this.removed)
            if (random.nextFloat() > Config.CLIENT.volcanoSmokeCount.get())
                this.remove();
    }

    @Override
    public void tick() {
        if (this.removed) return;

        // The base tick moves by no velocity, since updatePosition sets it and moves the particle.
        this.xd = this.yd = this.zd = 0.0;
        // Saves the previous position into xo, yo, zo for render's interpolation and handles
        // lifetime expiry, before updatePosition moves the particle.
        super.tick();

        var mc = Minecraft.getInstance();

        // Measured from the player, not the camera. It is cached each tick so render can skip
        // distant particles.
        this.isWithinRenderDistance = mc.player.position().distanceTo(new Vec3(this.x, this.y, this.z)) <= Config.CLIENT.volcanoSmokePlumeRenderDistance.get();

        updateAlpha();
        updatePosition();
        setSpriteFromAge(spriteSet);

        updateGrowthSize();

        this.age++;
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        // Checking config again here hides particles that are already spawned as soon as volcano
        // particles are turned off.
        if (this.removed || !this.isWithinRenderDistance || !Config.CLIENT.showVolcanoParticles.get()) return;

        // A fresh stack holds only this particle's transform: camera-relative translation, camera
        // rotation so the quad faces the viewer, then uniform scale by renderSize.
        final PoseStack poseStack = new PoseStack();
        poseStack.pushPose();

        Vec3 cameraPos = camera.getPosition();
        // Interpolates between the last and current tick positions by partialTicks, giving
        // camera-relative coordinates that fit float precision.
        float particleX = (float)(Mth.lerp(partialTicks, this.xo, this.x) - cameraPos.x());
        float particleY = (float)(Mth.lerp(partialTicks, this.yo, this.y) - cameraPos.y());
        float particleZ = (float)(Mth.lerp(partialTicks, this.zo, this.z) - cameraPos.z());

        poseStack.translate(particleX, particleY, particleZ);

        final Quaternionf camRot = camera.rotation();
        poseStack.mulPose(camRot);

        poseStack.scale((float) this.renderSize, (float) this.renderSize, (float) this.renderSize);

        final Matrix4f matrix = poseStack.last().pose();

        float u0 = this.getU0();
        float u1 = this.getU1();
        float v0 = this.getV0();
        float v1 = this.getV1();

        int r = this.color.getRed();
        int g = this.color.getGreen();
        int b = this.color.getBlue();
        // alpha is a 0 to 1 fraction here; scaling and clamping gives the vertex byte, so 0.39
        // becomes 99.
        int a = (int) Mth.clamp(this.alpha * 255.0F, 0.0F, 255.0F);

        int light = this.getLightColor(partialTicks);

        // Corners are emitted in index order with UVs (u0,v1), (u1,v1), (u1,v0), (u0,v0). Corner
        // order and UV order must stay paired, or the texture flips.
        buffer.addVertex(matrix, ClientHelpers.CORNERS[0].x, ClientHelpers.CORNERS[0].y, ClientHelpers.CORNERS[0].z)
                .setUv(u0, v1)
                .setColor(r, g, b, a)
                .setLight(light);
        buffer.addVertex(matrix, ClientHelpers.CORNERS[1].x, ClientHelpers.CORNERS[1].y, ClientHelpers.CORNERS[1].z)
                .setUv(u1, v1)
                .setColor(r, g, b, a)
                .setLight(light);
        buffer.addVertex(matrix, ClientHelpers.CORNERS[2].x, ClientHelpers.CORNERS[2].y, ClientHelpers.CORNERS[2].z)
                .setUv(u1, v0)
                .setColor(r, g, b, a)
                .setLight(light);
        buffer.addVertex(matrix, ClientHelpers.CORNERS[3].x, ClientHelpers.CORNERS[3].y, ClientHelpers.CORNERS[3].z)
                .setUv(u0, v0)
                .setColor(r, g, b, a)
                .setLight(light);

        poseStack.popPose();
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ClientHelpers.SMOKE;
    }

    @Override
    public AABB getRenderBoundingBox(float partialTicks) {
        // Grown by 4 blocks on every side for render culling, because the drawn quad scales with
        // renderSize rather than the collision box.
        return this.getBoundingBox().inflate(4.0D);
    }

    public void updateAlpha() {
        if (!Config.CLIENT.enableAlphaForParticles.get()) {
            this.alpha = 255.0f;
            return;
        }

        double baseAlpha = this.color.getAlpha() / 255.0f;
        double alphaValue;

        // Fade-in takes precedence when it overlaps fade-out. For example, fadeInTicks 20 at age
        // 10 gives t 0.5 and a smoothstep of 0.5, so a base alpha of 200/255 yields about 0.39.
        if (this.age < this.fadeInTicks) {
            double t = (this.fadeInTicks == 0) ? 1.0 : (double) this.age / this.fadeInTicks;
            alphaValue = Mth.smoothstep(t);
        } else if (this.age > this.lifetime - this.fadeOutTicks) {
            // With lifetime 100, fadeOutTicks 20 and age 90, t is 10/20 = 0.5, giving a factor of
            // 0.5. The clamp keeps t at 0 once age passes lifetime.
            double t = (this.fadeOutTicks == 0) ? 0.0 : (double)(this.lifetime - this.age) / this.fadeOutTicks;
            t = Mth.clamp(t, 0.0, 1.0);
            alphaValue = Mth.smoothstep(t);
        } else {
            alphaValue = 1.0;
        }

        this.alpha = (float)(baseAlpha * alphaValue);
    }

    public void updatePosition() {
        double vx = 0;
        double vz = 0;
        double vy = 0;

        // Wind moves the particle only horizontally, and its strength ramps up with both height
        // above the start and time.
        if (this.affectedByWind) {
            // Shifting right by 4 turns block coordinates into chunk coordinates, so the wind is
            // re-sampled only on crossing a chunk border.
            int cx = Mth.floor(this.x) >> 4;
            int cz = Mth.floor(this.z) >> 4;
            ChunkPos chunk = new ChunkPos(cx, cz);
            if (!chunk.equals(this.oldChunk)) {
                this.windVec = Climate.get(this.level).getWind(this.level, new BlockPos((int) this.x, (int) this.y, (int) this.z));
                this.oldChunk = chunk;
            }

            final double height = this.y - this.startY;
            final double heightFactor = Mth.clamp(height / this.neutralHeightOffset, 0.0, 1.0);
            // Time reaches full weight at half the lifetime.
            final double timeFactor = Mth.clamp(this.age / (this.lifetime * 0.5), 0.0, 1.0);

            // For example, 100 blocks up with neutralHeightOffset 200 gives 0.5, and age 25 of 100
            // gives 0.5. The product 0.25 eases to 0.15625, so a windMovementFactor of 1 moves at
            // about 16 percent of the wind.
            double combined = heightFactor * timeFactor;
            double windRamp = easeInOutCubic(combined);

            double effectiveWind = this.windMovementFactor * windRamp;

            vx = (this.windVec.x + this.xWindOffset) * effectiveWind;
            // The wind vector's y component is applied along the z axis.
            vz = (this.windVec.y + this.zWindOffset) * effectiveWind;

            // While effectiveWind lies between 0 and 1, the random offsets shrink by the fraction
            // of wind applied, so the initial spread fades as the wind strengthens.
            this.xWindOffset = this.xWindOffset * (1.0 - effectiveWind);
            this.zWindOffset = this.zWindOffset * (1.0 - effectiveWind);
        }

        double currentY = this.y;
        double baseRise = this.riseSpeed;

        // The rise eases toward zero near the ceiling and stops at or above it. With start 100,
        // ceiling 200 and current height 150, t is 0.5, giving half of riseSpeed.
        if (currentY >= maxAltitude) {
            vy = 0;
        } else {
            double remaining = maxAltitude - currentY;
            double t = Mth.clamp(remaining / (maxAltitude - this.startY), 0.0, 1.0);

            double eased = easeInOutCubic(t);

            vy = baseRise * eased;
        }

        this.xd = vx;
        this.yd = vy;
        this.zd = vz;

        // When hasPhysics is set, move applies block collision, so blocks can stop the smoke.
        this.move(this.xd, this.yd, this.zd);
    }

    /**
     * Cubic 3t² - 2t³: it maps 0 to 0, 0.5 to 0.5 and 1 to 1, and is flat at both ends. Inputs
     * outside 0 to 1 are not clamped.
     */
    public static double easeInOutCubic(double t) {
        return 3.0 * t * t - 2.0 * t * t * t;
    }

    /**
     * Fraction of lifetime elapsed by this class's age counter. A lifetime of zero gives infinity,
     * or NaN at age zero.
     */
    public double progress() {
        return (double) this.age / this.lifetime;
    }

    /**
     * Rises from 0 to 1 over the first 35 percent of t, then falls back to 0 over the remaining 65
     * percent; t 0.675 gives 0.5.
     */
    public double easedProgress(double t) {
        if (t < 0.35) {
            double nt = t / 0.35;
            return Mth.smoothstep(nt);
        } else {
            double nt = (t - 0.35) / 0.65;
            return 1.0 - Mth.smoothstep(nt);
        }
    }

    public void updateGrowthSize() {
        // Particles that are not wind-affected, or that have no positive windSizeFactor, keep
        // renderSize at the start size.
        if (!this.affectedByWind || windSizeFactor <= 0) return;

        if (this.age < WIND_GROWTH_DELAY) return;

        int t = this.age - WIND_GROWTH_DELAY;

        // After 60 growth ticks, renderSize keeps the last value it got, which was computed at t
        // 59, just short of full growth.
        if (t >= WIND_GROWTH_DURATION) return;

        double progress = (double) t / WIND_GROWTH_DURATION;

        double eased = 3.0 * progress * progress - 2.0 * progress * progress * progress;

        // For example, age 35 gives t 30, progress 0.5 and an eased value of 0.5. With
        // targetExtraSize 6 and windSizeFactor 2, that adds 6, which heightFactor then scales
        // down.
        double windGrowth = Mth.lerp(eased, 0.0, this.targetExtraSize) * windSizeFactor;

        final double height = this.y - this.startY;
        final double heightFactor = Mth.clamp(height / this.neutralHeightOffset, 0.0, 1.0);

        this.renderSize = (float)(this.size + windGrowth * heightFactor);
    }
}
