/*
 * Simulates one billboard of volcanic smoke that rises, drifts with the climate wind and spreads
 * into an umbrella cloud. The constructor fixes the random traits (tinted color, wind jitter,
 * ceiling, spread height) and may discard the particle at once through shouldRender. Each tick
 * zeroes velocity, runs the base tick, then calls updateAlpha, updatePosition (which ends in
 * applyUmbrellaMovement) and updateWindGrowthSize before advancing age. render draws a
 * camera-facing quad scaled by renderSize, which the growth step enlarges, and draws nothing while
 * the player is farther than the configured plume distance.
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

public class PlumeParticle extends TextureSheetParticle
{
    // Direction
    public final Vec3 direction;
    /**
     * Base color with each RGB channel jittered by up to 10 either way at construction; its alpha
     * channel scales the faded alpha in updateAlpha, and render reads its RGB for every vertex.
     */
    public Color color;
    /**
     * Ticks over which alpha eases in from zero after spawn and out to zero before lifetime ends,
     * as computed in updateAlpha.
     */
    public final int fadeInTicks;
    public final int fadeOutTicks;
    /**
     * Spawn height; height gained above it weights wind drift and size growth, and the rise eases
     * toward maxAltitude relative to it.
     */
    public final double startY;

    public final double size;
    public final boolean affectedByWind;

    public final SpriteSet spriteSet;
    /**
     * Scale applied to the rendered quad; it starts at size and changes only through
     * updateWindGrowthSize, while the collision box stays at size.
     */
    public double renderSize;

    /**
     * Extra size the plume may grow by under wind: a random value in [0, 10) plus 1 when a spawn
     * direction exists, or 0 when wind growth is off.
     */
    public double targetExtraSize;
    /**
     * Wind growth starts 5 ticks after spawn and runs for 60 ticks, so renderSize stops changing
     * once age reaches 65.
     */
    public static final int WIND_GROWTH_DELAY = 5;
    public static final int WIND_GROWTH_DURATION = 60;

    /**
     * Tick counter for this class's timing, advanced at the end of tick so the first tick computes
     * with age 0.
     */
    public int age;

    public ResourceLocation sprite;

    /**
     * Chunk the wind was last sampled in; null until the first windy tick, so that tick always
     * samples again.
     */
    public ChunkPos oldChunk;
    /**
     * Wind as an (x, z) vector from the climate model, first sampled at the spawn block and
     * afterwards refreshed only on chunk changes.
     */
    public Vec2 windVec = Vec2.ZERO;

    /**
     * Set each tick from the player's distance; render draws nothing while it is false, including
     * before the first tick.
     */
    public boolean isWithinRenderDistance = false;

    /**
     * Gaussian per-particle drift added to the wind, scaled by windOffset; it shrinks each tick as
     * the wind factor grows.
     */
    public double xWindOffset;
    public double zWindOffset;

    /**
     * Full climb per tick, 0.075 times windVerticalFactor, eased down toward zero as the particle
     * nears maxAltitude.
     */
    public final double riseSpeed;
    public final double windOffset;
    public final double windMovementFactor;
    public final double windVerticalFactor;
    public final double windSizeFactor;
    /**
     * Ceiling for rising: the configured cloud altitude plus 0 to 59 blocks.
     */
    public final double maxAltitude;
    public final double tremorIntensity;

    /**
     * 150 to 300 plus 100 times tremorIntensity; it is the height gain at which wind and growth
     * reach full strength, and also the age at which umbrella spreading starts.
     */
    public final double neutralHeightOffset;

    public PlumeParticle(
        ClientLevel level,
        double x, double y, double z,
        double xd, double yd, double zd,
        double tremorIntensity,
        int lifeTime, int fadeInTicks, int fadeOutTicks,
        Color baseColor,
        double startSize,
        boolean affectedByWind,
        double windOffset,
        double windMovementFactor, 
        double windVerticalFactor,
        double windSizeFactor,
        SpriteSet spriteSet
    )
    {
        super(level, x, y, z);
        RandomSource random = level.getRandom();

        this.age = 0;

        this.lifetime = lifeTime;
        this.gravity = 0.0f;
        this.alpha = 0.0f; // Starting alpha
        this.hasPhysics = false;
        this.startY = y;

        Vec3 direction = new Vec3(xd, 0, zd);
        // Keeps the horizontal spawn velocity as a reversed unit vector, or zero when it is almost
        // zero so normalize never divides by a tiny length; the umbrella spread pushes along it.
        this.direction = direction.lengthSqr() < 1e-6 ? Vec3.ZERO : direction.normalize().scale(-1);

        int r = Mth.clamp(baseColor.getRed()   + random.nextIntBetweenInclusive(-10, 10), 0, 255);
        int g = Mth.clamp(baseColor.getGreen() + random.nextIntBetweenInclusive(-10, 10), 0, 255);
        int b = Mth.clamp(baseColor.getBlue()  + random.nextIntBetweenInclusive(-10, 10), 0, 255);
        int a = Mth.clamp(baseColor.getAlpha(), 0, 255);

        this.color = new Color(r, g, b, a);
        this.fadeInTicks = fadeInTicks;
        this.fadeOutTicks = fadeOutTicks;
        this.affectedByWind = affectedByWind;
        this.size = startSize;
        this.renderSize = startSize;
        // Example: a roll of 0.4 with a nonzero direction gives 0.4 * 10 + 1 = 5 extra size.
        this.targetExtraSize = affectedByWind && windSizeFactor > 0 ? level.getRandom().nextDouble() * 10 + Math.abs(this.direction.length()) : 0;

        this.spriteSet = spriteSet;
        this.setSpriteFromAge(spriteSet);
        this.setSize((float) size, (float) size);

        windVec = Climate.get(level).getWind(level, new BlockPos(Mth.floor(this.x), Mth.floor(this.y), Mth.floor(this.z)));

        // Runs before the remaining fields are set; a culled particle still finishes construction,
        // but tick and render return at once.
        shouldRender(random);

        if (windOffset > 0)
        {
            this.xWindOffset = random.nextGaussian() * windOffset;
            this.zWindOffset = random.nextGaussian() * windOffset;
        }

        this.riseSpeed = 0.075 * windVerticalFactor;
        this.windOffset = windOffset;
        this.windMovementFactor = windMovementFactor;
        this.windVerticalFactor = windVerticalFactor;
        this.windSizeFactor = windSizeFactor;
        this.tremorIntensity = tremorIntensity;
        this.neutralHeightOffset = random.nextIntBetweenInclusive(150, 300) + 100 * tremorIntensity;

        this.maxAltitude = Config.CLIENT.cloudAltitude.get() 
            + random.nextInt(60);
    }


    /**
     * Culls by settings: every particle when volcano particles are off, 1 in 5 on DECREASED, half
     * on MINIMAL, and then each survivor is kept with probability volcanoSmokeCount. Example:
     * DECREASED with a count of 0.3 keeps 0.8 * 0.3 = 24%.
     */
    public void shouldRender(RandomSource random)
    {
        if (!Config.CLIENT.showVolcanoParticles.get())
        {
            this.remove();
            return;
        }
        ParticleStatus particleStatus = Minecraft.getInstance().options.particles().get();
        switch (particleStatus)
        {
            case DECREASED -> this.removed = random.nextInt(5) == 0;
            case MINIMAL -> this.removed = random.nextBoolean();
        }
        if (!this.removed && random.nextFloat() > Config.CLIENT.volcanoSmokeCount.get())
        {
            this.remove();
        }
    }

    @Override
    public void tick()
    {
        if(this.removed) 
        {
            return;
        }
        // The base tick stores the previous position that render interpolates from. Its own move
        // is by no velocity, since updatePosition sets the velocity and moves the particle.
        this.xd = this.yd = this.zd = 0.0;
        super.tick();

        Minecraft mc = Minecraft.getInstance();
        // The distance result only gates render; movement and fading continue out of range.
        isWithinRenderDistance = mc.player.position().distanceTo(new Vec3(x, y, z)) <= Config.CLIENT.volcanoSmokePlumeRenderDistance.get(); 

        // Order matters: position and growth use the age before the increment below, and growth
        // reads the y that updatePosition just set.
        updateAlpha();
        updatePosition();
        setSpriteFromAge(spriteSet);
        updateWindGrowthSize();

        age++;
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks)
    {
        if(this.removed || !isWithinRenderDistance || !Config.CLIENT.showVolcanoParticles.get()) 
        {
            return;
        }

        PoseStack matrix = new PoseStack();
        matrix.pushPose();

        Vec3 cameraPos = camera.getPosition();
        float lx = (float)(Mth.lerp(partialTicks, this.xo, this.x) - cameraPos.x());
        float ly = (float)(Mth.lerp(partialTicks, this.yo, this.y) - cameraPos.y());
        float lz = (float)(Mth.lerp(partialTicks, this.zo, this.z) - cameraPos.z());
        matrix.translate(lx, ly, lz);

        Quaternionf camRot = camera.rotation();
        matrix.mulPose(camRot);

        matrix.scale((float)renderSize, (float)renderSize, (float)renderSize);

        Matrix4f pose = matrix.last().pose();

        // texture and color/alpha
        float u0 = this.getU0(), u1 = this.getU1(), v0 = this.getV0(), v1 = this.getV1();
        int r = this.color.getRed(), g = this.color.getGreen(), b = this.color.getBlue();
        // alpha is 0..1 here; it is converted to a byte and clamped.
        int a = (int) Mth.clamp(this.alpha * 255.0F, 0.0F, 255.0F);
        int light = getLightColor(partialTicks);

        // The four corners are emitted in order with matching texture corners, forming one quad
        // that the camera rotation keeps facing the viewer.
        buffer.addVertex(pose, ClientHelpers.CORNERS[0].x, ClientHelpers.CORNERS[0].y, ClientHelpers.CORNERS[0].z).setUv(u0, v1).setColor(r, g, b, a).setLight(light);
        buffer.addVertex(pose, ClientHelpers.CORNERS[1].x, ClientHelpers.CORNERS[1].y, ClientHelpers.CORNERS[1].z).setUv(u1, v1).setColor(r, g, b, a).setLight(light);
        buffer.addVertex(pose, ClientHelpers.CORNERS[2].x, ClientHelpers.CORNERS[2].y, ClientHelpers.CORNERS[2].z).setUv(u1, v0).setColor(r, g, b, a).setLight(light);
        buffer.addVertex(pose, ClientHelpers.CORNERS[3].x, ClientHelpers.CORNERS[3].y, ClientHelpers.CORNERS[3].z).setUv(u0, v0).setColor(r, g, b, a).setLight(light);

        matrix.popPose();
    }

    @Override
    public ParticleRenderType getRenderType()
    {
        return ClientHelpers.SMOKE;
    }

    @Override
    public AABB getRenderBoundingBox(float partialTicks)
    {
        // Inflated by 4 blocks so culling keeps quads that renderSize has scaled beyond the
        // size-based box.
        return this.getBoundingBox().inflate(4.0D);
    }

    public void updateAlpha()
    {
        // With alpha effects disabled the particle renders fully opaque and ignores the color's
        // alpha.
        if (!Config.CLIENT.enableAlphaForParticles.get()) {
            this.alpha = 0xFF; // Default alpha to full
            return;
        }
        double normalAlpha = this.color.getAlpha() / 255.0f;
        double alpha = 1.0;

        // Ease fade-in
        if (age < fadeInTicks)
        {
            // Smoothstep ramps the factor from 0 at spawn to 1 at fadeInTicks.
            double progress = fadeInTicks == 0 ? 1.0 : (double) age / fadeInTicks;
            alpha = Mth.smoothstep(progress);
        }
        // Ease fade-out
        else if (age > lifetime - fadeOutTicks)
        {
            // Example: lifetime 200, fadeOutTicks 40 and age 180 give progress 20 / 40 = 0.5 and
            // an alpha factor of 0.5; fade-in wins when the two windows overlap.
            double progress = fadeOutTicks == 0 ? 0.0 : (double)(lifetime - age) / fadeOutTicks;
            progress = Mth.clamp(progress, 0.0D, 1.0D);
            alpha = Mth.smoothstep(progress);
        }

        this.alpha = (float)(normalAlpha * alpha);
    }

    public void updatePosition()
    {
        double newDx = 0, newDz = 0;

        if (affectedByWind)
        {
            // Chunk coordinates of the current block; the wind is sampled again only when these
            // change.
            int chunkX = (Mth.floor(this.x) >> 4);
            int chunkZ = (Mth.floor(this.z) >> 4);
            ChunkPos newChunk = new ChunkPos(chunkX, chunkZ);
            if (!newChunk.equals(oldChunk))
            {
                windVec = Climate.get(level).getWind(level, new BlockPos((int)this.x, (int)this.y, (int)this.z));
                oldChunk = newChunk;
            }

            // different movement factors for different heights
            double heightGained = this.y - this.startY;
            // Wind influence is the product of a height ramp and a time ramp. Example:
            // neutralHeightOffset 200 with 100 blocks gained gives 0.5, and lifetime 400 at age
            // 100 gives 0.5; their product 0.25 eases to 0.15625, which is then scaled by
            // windMovementFactor.
            double heightDelta = Mth.clamp(heightGained / this.neutralHeightOffset, 0.0D, 1.0D);
            double timeDelta = Mth.clamp(this.age / (this.lifetime * 0.5), 0.0D, 1.0D);
            double easeStrength = heightDelta * timeDelta;
            double adjustedMovementFactor = easeInOutCubic(easeStrength) * this.windMovementFactor;
            newDx = (windVec.x + xWindOffset) * adjustedMovementFactor;
            newDz = (windVec.y + zWindOffset) * adjustedMovementFactor;
            // Decay the random offset as the wind takes over
            xWindOffset *= 1 - adjustedMovementFactor;
            zWindOffset *= 1 - adjustedMovementFactor;
        }

        double currentY = this.y;
        double maxRise = this.riseSpeed;

        if (currentY >= this.maxAltitude)
        {
            this.yd = 0.0;
        }
        else
        {
            double remaining = this.maxAltitude - currentY;
            // Fraction of the climb still left, eased so yd starts at riseSpeed and slows to zero
            // near the ceiling. Example: startY 100, maxAltitude 300 and y 200 give 0.5, so yd is
            // 0.5 * riseSpeed.
            double decelProgress = Mth.clamp(remaining / (this.maxAltitude - this.startY), 0.0D, 1.0D);
            double easedDecel = easeInOutCubic(decelProgress);
            this.yd = maxRise * easedDecel;
        }

        this.xd = newDx;
        this.zd = newDz;

        // Runs after the wind sets xd and zd and the rise sets yd, because it adds to the first
        // two and damps the third before the single move.
        applyUmbrellaMovement();

        this.move(xd, yd, zd);
    }


    /**
     * Once age passes neutralHeightOffset, pushes the particle along direction and damps its climb
     * by up to 70%, easing in over 500 ticks plus neutralHeightOffset at tremor 0, shrinking to
     * 100 plus it at tremor 1. The push per tick is 0.01 + 0.08 * tremor², for example 0.03 at
     * tremor 0.5.
     */
    public void applyUmbrellaMovement()
    {
        if (this.age < this.neutralHeightOffset) return;

        double umbrellaProgress = this.age - this.neutralHeightOffset;
        double umbrellaDuration = Mth.lerp(this.tremorIntensity, 500, 100) + this.neutralHeightOffset;
        double progress = Mth.clamp(umbrellaProgress / umbrellaDuration, 0.0D, 1.0D);
        double eased = easeInOutCubic(progress); // Smooth ease curve

        double spread = 0.01 + 0.08 * (this.tremorIntensity * this.tremorIntensity);

        this.xd += this.direction.x * spread * eased;
        this.zd += this.direction.z * spread * eased;
        double dampenY = 1.0 - 0.7 * eased;
        this.yd *= dampenY;
    }

    /**
     * Cubic smoothstep: 0 maps to 0, 0.5 to 0.5 and 1 to 1, flat at both ends; callers clamp t to
     * [0, 1].
     */
    public static double easeInOutCubic(double t)
    {
        return 3 * t * t - 2 * t * t * t;
    }

    /**
     * Fraction of lifetime elapsed, measured with this class's age.
     */
    public double progress()
    {
        return (double) age / lifetime;
    }

    /**
     * Rises from 0 to 1 by t = 0.35 with smoothstep, then falls back to 0 at t = 1.
     */
    public double easedProgress(double t) {
        if (t < 0.35)
        {
            double local = t / 0.35;
            return Mth.smoothstep(local);
        }
        else
        {
            double local = (t - 0.35) / (1 - 0.35);
            return 1 - Mth.smoothstep(local);
        }
    }

    /**
     * Grows renderSize over the growth window, scaled by windSizeFactor and by height gained
     * relative to neutralHeightOffset. Example: targetExtraSize 6, windSizeFactor 0.5 and
     * growthAge 30 (eased 0.5) give growth 1.5, which is added to size in full once the height
     * ratio reaches 1.
     */
    public void updateWindGrowthSize()
    {
        if (!this.affectedByWind || this.windSizeFactor <= 0) return;

        if (this.age < WIND_GROWTH_DELAY) return;

        int growthAge = this.age - WIND_GROWTH_DELAY;
        if (growthAge >= WIND_GROWTH_DURATION) return;

        // Ease time
        double t = growthAge / (double) WIND_GROWTH_DURATION;
        double eased = easeInOutCubic(t);

        // Interpolate between 0 and targetExtraSize
        double growth = Mth.lerp(eased, 0.0, this.targetExtraSize) * this.windSizeFactor;
        double dY = this.y - this.startY;
        double easeStrength = Mth.clamp(dY / this.neutralHeightOffset, 0.0D, 1.0D);
        this.renderSize = (float) (this.size + growth * easeStrength);
    }
}
