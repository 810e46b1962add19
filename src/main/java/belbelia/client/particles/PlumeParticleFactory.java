/*
 * Builds each plume particle from the fields of the PlumeOptions it receives, sharing the
 * provider's sprite set. The spawn call's velocity arguments are ignored in favour of the options'
 * own, of which the constructor uses only x and z. A random sprite is picked after construction,
 * and later ticks switch back to the age-based sprite.
 */
package belbelia.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;

public class PlumeParticleFactory implements ParticleProvider<PlumeOptions>
{
    private final SpriteSet sprites;

    public PlumeParticleFactory(SpriteSet sprites)
    {
        this.sprites = sprites;
    }
    @Override
    public Particle createParticle(
        PlumeOptions opts,
        ClientLevel level,
        double x, double y, double z,
        double xd, double yd, double zd)
    {
        PlumeParticle p = new PlumeParticle(
            level,
            x, y, z,
            opts.xd(),
            opts.yd(),
            opts.zd(),
            opts.tremorIntensity(),
            opts.lifetime(),
            opts.fadeInTicks(), opts.fadeOutTicks(),
            opts.baseColor(),
            opts.startSize(),
            opts.affectedByWind(),
            opts.offsetFactor(),
            opts.movementFactor(),
            opts.verticalFactor(),
            opts.sizeFactor(),
            this.sprites
        );
        // Pick an initial sprite
        p.pickSprite(this.sprites);
        return p;
    }
}
