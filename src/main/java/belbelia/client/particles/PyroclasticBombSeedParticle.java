/*
 * Invisible emitter that spawns six pyroclastic bomb particles around its position on each of 8
 * ticks and then removes itself; Provider creates one per spawn call and ignores the velocities.
 */
package belbelia.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.NoRenderParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.core.particles.SimpleParticleType;

public class PyroclasticBombSeedParticle extends NoRenderParticle
{
    public int life;
    public final int lifeTime = 8;

    PyroclasticBombSeedParticle(ClientLevel worldIn, double x, double y, double z)
    {
        super(worldIn, x, y, z, 0.0D, 0.0D, 0.0D);
    }

    public void tick()
    {
        for(int i = 0; i < 6; ++i)
        {
            // Each offset is the difference of two uniform draws times 4, so it stays within 4
            // blocks on each axis and clusters near the center.
            double x = this.x + (this.random.nextDouble() - this.random.nextDouble()) * 4.0D;
            double y = this.y + (this.random.nextDouble() - this.random.nextDouble()) * 4.0D;
            double z = this.z + (this.random.nextDouble() - this.random.nextDouble()) * 4.0D;
            // The first velocity slot carries life / lifeTime, stepping 0, 0.125 and so on up to
            // 0.875 across the burst.
            this.level.addParticle(TFCVParticles.PYROCLASTIC_BOMB.get(), x, y, z, (float)this.life / this.lifeTime, 0.0D, 0.0D);
        }

        ++this.life;
        // Removing once life reaches 8 gives exactly 8 ticks of spawning, 48 bombs in all.
        if (this.life == this.lifeTime) 
        {
            this.remove();
        }

    }

    public static class Provider implements ParticleProvider<SimpleParticleType>
    {
        public Provider() {}

        @Override
        public Particle createParticle(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed)
        {
            return new PyroclasticBombSeedParticle(worldIn, x, y, z);
        }
    }

}
