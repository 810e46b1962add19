// Stand-in for TFC TFCParticles: TFC's particle types (the five smoke strengths).
package net.dries007.tfc.client.particle;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TFCParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES = DeferredRegister.create(Registries.PARTICLE_TYPE, "tfc");

    /**
     * Only the smoke types are registered here. TFC also registers steam, bubble and other
     * particles.
     */
    public static final List<DeferredHolder<ParticleType<?>, SimpleParticleType>> SMOKES = IntStream.range(0, 5)
        .mapToObj(i -> PARTICLE_TYPES.register("smoke_" + i, () -> new SimpleParticleType(false)))
        .toList();

    private TFCParticles() {}
}
