/*
 * Builds smoke-trail particles from decoded options and hands each one the sprite set this factory
 * was created with.
 */
package belbelia.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;

public class SmokeTrailParticleFactory implements ParticleProvider<SmokeTrailOptions>
{
    private final SpriteSet sprites;

    public SmokeTrailParticleFactory(SpriteSet sprites)
    {
        this.sprites = sprites;
    }

    @Override
    public Particle createParticle(SmokeTrailOptions options, ClientLevel level, double x, double y, double z, double xd, double yd, double zd)
    {
        // Position comes from the method arguments, not from the options' x, y, z, and the
        // velocity arguments are ignored.
        SmokeTrailParticle p = new SmokeTrailParticle(level, x, y, z, options.hasPhysics(), options.baseLifetime(), options.fadeInTicks(), options.fadeOutTicks(), options.baseColor(), options.startSize(), options.affectedByWind(), options.windOffsetFactor(), options.windMovementFactor(), options.windVerticalFactor(), options.windSizeFactor(), sprites);
        // Picks one sprite from the set at random for this particle.
        p.pickSprite(sprites);
        return p;
    }
}
