/*
 * Creates pyroclastic-flow particles from their decoded options. Every particle draws on the
 * sprite set that the factory was built with.
 */
package belbelia.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;

public class PyroclasticFlowParticleFactory implements ParticleProvider<PyroclasticFlowOptions>
{
    private final SpriteSet sprites;

    public PyroclasticFlowParticleFactory(SpriteSet sprites)
    {
        this.sprites = sprites;
    }

    @Override
    public Particle createParticle(PyroclasticFlowOptions options, ClientLevel level, double x, double y, double z, double xd, double yd, double zd)
    {
        // The spawn position comes from the x, y, z arguments, not from the options' coordinates.
        // The velocity arguments xd, yd and zd are not used.
        final PyroclasticFlowParticle p = new PyroclasticFlowParticle(level, x, y, z, options.hasPhysics(), options.baseLifetime(), options.fadeInTicks(), options.fadeOutTicks(), options.baseColor(), options.startSize(), options.affectedByWind(), options.windOffsetFactor(), options.windMovementFactor(), options.windVerticalFactor(), options.windSizeFactor(), sprites);
        // A sprite from the shared set is assigned after construction, which lets the particle
        // render a texture.
        p.pickSprite(sprites);
        return p;
    }
}
