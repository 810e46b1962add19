package belbelia.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * A small flake of ash kicked up from charred ground. It keeps the downward speed it is given,
 * sways a little sideways and settles under light gravity.
 */
public class AshParticle extends TextureSheetParticle
{
    protected AshParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites)
    {
        super(level, x, y, z);
        this.xd = xSpeed + (random.nextFloat() - 0.5F) * 0.01F;
        this.yd = ySpeed;
        this.zd = zSpeed + (random.nextFloat() - 0.5F) * 0.01F;
        this.gravity = 0.05F;
        this.friction = 0.95F;
        this.lifetime = 20 + random.nextInt(20);
        this.quadSize *= 0.4F + random.nextFloat() * 0.3F;

        // Dark grey flakes, a little lighter or darker from one to the next
        final float shade = 0.15F + random.nextFloat() * 0.2F;
        setColor(shade, shade, shade);
        pickSprite(sprites);
    }

    @Override
    public void tick()
    {
        super.tick();
        if (!removed && !onGround)
        {
            // Sideways sway while the flake drifts down
            this.xd += (random.nextFloat() - 0.5F) * 0.002F;
            this.zd += (random.nextFloat() - 0.5F) * 0.002F;
        }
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
            return new AshParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
