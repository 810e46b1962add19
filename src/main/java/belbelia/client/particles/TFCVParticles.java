/*
 * Declares the mod's particle types and queues them on a deferred register, wrapping each holder
 * in Id. Plain types use SimpleParticleType. Types that carry options get an anonymous
 * ParticleType whose codec() and streamCodec() call the supplied functions with the type itself.
 * Outside code reaches these types through the public Id fields.
 */
package belbelia.client.particles;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

import net.dries007.tfc.util.registry.RegistryHolder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class TFCVParticles
{
    /**
     * Every type below is registered under the "belbelia" namespace.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES = DeferredRegister.create(Registries.PARTICLE_TYPE, "belbelia");

    /**
     * These fields depend on PARTICLE_TYPES being assigned first, because static initializers run
     * top to bottom. Placing it below them would throw a NullPointerException while the class
     * loads.
     */
    public static final Id<SimpleParticleType> ASH = register("ash");
    public static final Id<SimpleParticleType> SMOKE = register("smoke");
    public static final Id<SimpleParticleType> PYROCLASTIC_BOMB_EMITTER = register("pyroclastic_bomb_emitter");
    public static final Id<SimpleParticleType> PYROCLASTIC_BOMB = register("pyroclastic_bomb");

    public static final Id<ParticleType<SmokeTrailOptions>> SMOKE_TRAIL = register("smoke_trail", type -> SmokeTrailOptions.CODEC, type -> SmokeTrailOptions.STREAM_CODEC);
    public static final Id<ParticleType<PyroclasticFlowOptions>> PYROCLASTIC_FLOW = register("pyroclastic_flow", type -> PyroclasticFlowOptions.CODEC, type -> PyroclasticFlowOptions.STREAM_CODEC);
    public static final Id<ParticleType<VolcanoSmokeOptions>> VOLCANO_SMOKE = register("volcano_smoke", type -> VolcanoSmokeOptions.CODEC, type -> VolcanoSmokeOptions.STREAM_CODEC);
    public static final Id<ParticleType<PlumeOptions>> VOLCANO_PLUME = register("volcano_plume", type -> PlumeOptions.CODEC, type -> PlumeOptions.STREAM_CODEC);
    /**
     * GEYSER is registered under the path lava, so data and commands must use that name.
     */
    public static final Id<ParticleType<GeyserOptions>> GEYSER = register("lava", type -> GeyserOptions.CODEC, type -> GeyserOptions.STREAM_CODEC);

    public static <O extends ParticleOptions> Id<ParticleType<O>> register(String name, Function<ParticleType<O>, MapCodec<O>> codec, Function<ParticleType<O>, StreamCodec<? super RegistryFriendlyByteBuf, O>> streamCodec)
    {
        // The supplier runs only when the deferred register fills the registry, so the type object
        // is built then, not here. Both overrides re-apply their function on every call, which is
        // why the functions above return existing static codecs rather than building new ones.
        return new Id<>(PARTICLE_TYPES.register(name, () -> new ParticleType<O>(false)
        {
            @Override
            public MapCodec<O> codec()
            {
                return codec.apply(this);
            }

            @Override
            public StreamCodec<? super RegistryFriendlyByteBuf, O> streamCodec()
            {
                return streamCodec.apply(this);
            }
        }));
    }

    public static Id<SimpleParticleType> register(String name)
    {
        // A SimpleParticleType is its own options object, so it needs no custom codec functions.
        return new Id<>(PARTICLE_TYPES.register(name, () -> new SimpleParticleType(false)));
    }

    /**
     * Id only holds the deferred holder, and SmokeTrailOptions.getType reaches the registered type
     * through its get().
     */
    public record Id<T extends ParticleType<?>>(DeferredHolder<ParticleType<?>, T> holder) implements RegistryHolder<ParticleType<?>, T> {}
}
