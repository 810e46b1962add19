package belbelia.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * One puff of a pyroclastic bomb blast, scattered by {@link PyroclasticBombSeedParticle}. It does
 * not move; the x speed it is spawned with is the emitter's progress (0 to 1), so later puffs
 * are smaller. The sprite animates over its short life and it glows at full brightness.
 */
public class PyroclasticBombParticle extends TextureSheetParticle
{
    private final SpriteSet sprites;

    protected PyroclasticBombParticle(ClientLevel level, double x, double y, double z, double progress, SpriteSet sprites)
    {
        super(level, x, y, z);
        this.sprites = sprites;
        this.xd = 0;
        this.yd = 0;
        this.zd = 0;
        this.gravity = 0;
        this.hasPhysics = false;
        this.lifetime = 6 + random.nextInt(4);
        this.quadSize = 2.0F * (1.0F - (float) progress * 0.5F);

        // Glowing ash: dull orange to grey
        final float heat = random.nextFloat();
        setColor(0.55F + 0.35F * heat, 0.35F + 0.2F * heat, 0.25F);
        setSpriteFromAge(sprites);
    }

    @Override
    public void tick()
    {
        this.xo = x;
        this.yo = y;
        this.zo = z;
        if (age++ >= lifetime)
        {
            remove();
        }
        else
        {
            setSpriteFromAge(sprites);
        }
    }

    @Override
    protected int getLightColor(float partialTick)
    {
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public ParticleRenderType getRenderType()
    {
        return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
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
            return new PyroclasticBombParticle(level, x, y, z, xSpeed, sprites);
        }
    }
}
