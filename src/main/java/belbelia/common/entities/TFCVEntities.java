/*
 * Registers the mod's five entity types in one deferred entity-type register under the belbelia
 * namespace, and wraps each holder in an Id record that implements TFC's RegistryHolder. Nothing
 * is built when the class loads: register passes the register a supplier, so each builder's build
 * call runs only when the registry fires. ENTITIES therefore has to be registered on the mod event
 * bus before any Id resolves.
 */
package belbelia.common.entities;

import net.dries007.tfc.util.registry.RegistryHolder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class TFCVEntities
{
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "belbelia");

    /**
     * Bombs and geyser blobs are moved only by the server, so clients get their position every tick.
     */
    public static final Id<PyroclasticBomb> PYROCLASTIC_BOMB = register("pyroclastic_bomb", EntityType.Builder.<PyroclasticBomb>of(PyroclasticBomb::new, MobCategory.MISC)
        .sized(0.98F, 0.98F).fireImmune().clientTrackingRange(10).updateInterval(1));
    /**
     * The geyser itself sends position updates only every 20 ticks, once a second, while the other
     * four types send every tick.
     */
    public static final Id<Geyser> GEYSER = register("geyser", EntityType.Builder.<Geyser>of(Geyser::new, MobCategory.MISC)
        .sized(1.0F, 1.0F).fireImmune().clientTrackingRange(10).updateInterval(20));
    public static final Id<GeyserParticle> GEYSER_PARTICLE = register("geyser_particle", EntityType.Builder.<GeyserParticle>of(GeyserParticle::new, MobCategory.MISC)
        .sized(0.5F, 0.5F).fireImmune().clientTrackingRange(10).updateInterval(1));
    /**
     * Flows and their segments size themselves through getDimensions.
     */
    public static final Id<PyroclasticFlow> PYROCLASTIC_FLOW = register("pyroclastic_flow", EntityType.Builder.<PyroclasticFlow>of(PyroclasticFlow::new, MobCategory.MISC)
        .sized(2.0F, 2.0F).fireImmune().clientTrackingRange(10).updateInterval(1));
    public static final Id<PyroclasticFlowSegment> PYROCLASTIC_FLOW_SEGMENT = register("pyroclastic_flow_segment", EntityType.Builder.<PyroclasticFlowSegment>of(PyroclasticFlowSegment::new, MobCategory.MISC)
        .sized(1.0F, 1.0F).fireImmune().clientTrackingRange(10).updateInterval(1));

    /**
     * The supplier captures the builder and builds it with the same name as the registry path; the
     * Id only wraps the holder that results.
     */
    public static <E extends Entity> Id<E> register(String name, EntityType.Builder<E> builder)
    {
        return new Id<>(ENTITIES.register(name, () -> builder.build(name)));
    }

    public record Id<E extends Entity>(DeferredHolder<EntityType<?>, EntityType<E>> holder) implements RegistryHolder<EntityType<?>, EntityType<E>> {}
}
