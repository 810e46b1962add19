// Stand-in for TFC's mod class: registers TFC's content and listeners when the launcher constructs it.
package net.dries007.tfc;

import com.mojang.logging.LogUtils;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import org.slf4j.Logger;

import net.dries007.tfc.client.TFCSounds;
import net.dries007.tfc.client.particle.TFCParticles;
import net.dries007.tfc.common.TFCCreativeTabs;
import net.dries007.tfc.common.blocks.TFCBlocks;
import net.dries007.tfc.common.blocks.soil.SoilBlockType;
import net.dries007.tfc.common.blocks.wood.Wood;
import net.dries007.tfc.common.capabilities.ItemCapabilities;
import net.dries007.tfc.common.entities.TFCEntities;
import net.dries007.tfc.common.fluids.TFCFluids;
import net.dries007.tfc.common.items.TFCItems;
import net.dries007.tfc.common.recipes.TFCRecipeSerializers;
import net.dries007.tfc.common.recipes.TFCRecipeTypes;
import net.dries007.tfc.config.TFCConfig;
import net.dries007.tfc.world.biome.TFCBiomes;

public final class TerraFirmaCraft {
    public static final String MOD_ID = "tfc";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Block entity, menu and world feature registries are not registered here, though TFC
     * registers them.
     */
    public TerraFirmaCraft(ModContainer container, IEventBus modBus) {
        TFCFluids.FLUIDS.register(modBus);
        TFCBlocks.BLOCKS.register(modBus);
        TFCItems.ITEMS.register(modBus);
        TFCEntities.ENTITIES.register(modBus);
        TFCRecipeTypes.RECIPE_TYPES.register(modBus);
        TFCRecipeSerializers.RECIPE_SERIALIZERS.register(modBus);
        TFCSounds.SOUNDS.register(modBus);
        TFCParticles.PARTICLE_TYPES.register(modBus);
        TFCCreativeTabs.CREATIVE_TABS.register(modBus);
        TFCBiomes.BIOMES.register(modBus);
        TFCConfig.init(container);

        modBus.addListener(TerraFirmaCraft::onCommonSetup);
        modBus.addListener(TFCCreativeTabs::onBuildContents);
        modBus.addListener((RegisterCapabilitiesEvent event) -> event.registerItem(ItemCapabilities.FLUID, (stack, context) -> TFCItems.WOODEN_BUCKET.get().handler(stack), TFCItems.WOODEN_BUCKET));
        ForgeEventHandler.init();
    }

    private static void onCommonSetup(FMLCommonSetupEvent event) {
        FireBlock fire = (FireBlock) Blocks.FIRE;
        for (Wood wood : Wood.values()) {
            fire.setFlammable(TFCBlocks.wood(wood, Wood.BlockType.LOG), 5, 5);
            fire.setFlammable(TFCBlocks.wood(wood, Wood.BlockType.LEAVES), 30, 60);
        }
        TFCBlocks.SOIL.get(SoilBlockType.GRASS).values().forEach(grass -> fire.setFlammable(grass.get(), 5, 5));
    }
}
