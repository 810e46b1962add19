// Stand-in for TFC TFCEntities: registers TFC's entity types.
package net.dries007.tfc.common.entities;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import net.dries007.tfc.common.entities.misc.TFCFallingBlockEntity;

/**
 * Only the falling block is registered here; TFC also registers its animals and other entities.
 */
public final class TFCEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "tfc");

    public static final DeferredHolder<EntityType<?>, EntityType<TFCFallingBlockEntity>> FALLING_BLOCK = ENTITIES.register("falling_block",
        () -> EntityType.Builder.<TFCFallingBlockEntity>of(TFCFallingBlockEntity::new, MobCategory.MISC).sized(0.98f, 0.98f).build("tfc:falling_block"));

    private TFCEntities() {}
}
