package belbelia.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

import belbelia.client.ClientHelpers;

/**
 * Thin smoke smouldering out of charred ground. It starts with the slight downward speed it is
 * given, then buoyancy turns it upwards while it grows and fades out.
 */
public class SmokeParticle extends TextureSheetParticle
{
    private final SpriteSet sprites;
    private final float startSize;
    private final float startAlpha;

    protected SmokeParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites)
    {
        super(level, x, y, z);
        this.sprites = sprites;
        this.xd = xSpeed + (random.nextFloat() - 0.5F) * 0.004F;
        this.yd = ySpeed;
        this.zd = zSpeed + (random.nextFloat() - 0.5F) * 0.004F;
        // Negative gravity is buoyancy: about 0.0016 blocks per tick more upward speed each tick
        this.gravity = -0.04F;
        this.friction = 0.96F;
        this.hasPhysics = false;
        this.lifetime = 40 + random.nextInt(40);

        final float shade = 0.25F + random.nextFloat() * 0.15F;
        setColor(shade, shade, shade);
        this.startAlpha = 0.35F + random.nextFloat() * 0.2F;
        this.alpha = startAlpha;
        this.startSize = quadSize * (1.0F + random.nextFloat());
        this.quadSize = startSize;
        setSpriteFromAge(sprites);
    }

    @Override
    public void tick()
    {
        super.tick();
        if (removed)
        {
            return;
        }
        final float progress = Mth.clamp((float) age / lifetime, 0.0F, 1.0F);
        // Grows to three times its size and fades out over its life
        this.quadSize = startSize * (1.0F + 2.0F * progress);
        this.alpha = startAlpha * (1.0F - progress);
        setSpriteFromAge(sprites);
    }

    @Override
    public ParticleRenderType getRenderType()
    {
        return ClientHelpers.SMOKE;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType>
    {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites)
        {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed)
        {
            return new SmokeParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
