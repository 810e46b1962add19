/*
 * Provider that builds a VolcanoSmokeParticle from decoded VolcanoSmokeOptions, passing every
 * option across with the sprite set it was created with. The spawn position comes from the call's
 * x, y, z arguments rather than the coordinates stored in the options, and the velocity arguments
 * are not used.
 */
package belbelia.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;

public class VolcanoSmokeParticleFactory implements ParticleProvider<VolcanoSmokeOptions> {
    private final SpriteSet sprites;

    public VolcanoSmokeParticleFactory(SpriteSet sprites) {
        this.sprites = sprites;
    }

    @Override
    public Particle createParticle(VolcanoSmokeOptions options, ClientLevel level,
                                   double x, double y, double z,
                                   double xd, double yd, double zd) {
        VolcanoSmokeParticle p = new VolcanoSmokeParticle(
                level,
                x,
                y,
                z,
                options.hasPhysics(),
                options.baseLifetime(),
                options.fadeInTicks(),
                options.fadeOutTicks(),
                options.baseColor(),
                options.startSize(),
                options.affectedByWind(),
                options.windOffsetFactor(),
                options.windMovementFactor(),
                options.windVerticalFactor(),
                options.windSizeFactor(),
                this.sprites
        );
        // Replaces the constructor's age-based sprite with a random one from the set, until the
        // first tick calls setSpriteFromAge again.
        p.pickSprite(this.sprites);
        return p;
    }
}
