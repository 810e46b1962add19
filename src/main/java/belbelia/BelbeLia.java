/*
 * Mod entry point: the loader builds this class with the mod's event bus. The constructor
 * registers the startup and client config specs and hands each deferred registry to that bus. It
 * then sets up the default interactions, the game-event handler and networking.
 */
package belbelia;

import com.mojang.logging.LogUtils;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

import belbelia.client.ClientEventHandler;
import belbelia.client.TFCVSounds;
import belbelia.client.particles.TFCVParticles;
import belbelia.common.blockentities.TFCVBlockEntities;
import belbelia.common.blocks.TFCVBlocks;
import belbelia.common.entities.TFCVEntities;
import belbelia.common.items.TFCVItems;
import belbelia.common.recipes.TFCVRecipeSerializers;
import belbelia.common.recipes.TFCVRecipeTypes;
import belbelia.config.Config;
import belbelia.network.PacketHandler;
import belbelia.util.TFCVInteractionManager;

@Mod(BelbeLia.MOD_ID)
public class BelbeLia
{
    public static final String MOD_ID = "belbelia";
    public static final String MOD_NAME = "TFC Volcanoes";
    public static final Logger LOGGER = LogUtils.getLogger();

    public BelbeLia(ModContainer modContainer, IEventBus bus)
    {
        modContainer.registerConfig(ModConfig.Type.STARTUP, Config.COMMON_SPEC);
        modContainer.registerConfig(ModConfig.Type.CLIENT, Config.CLIENT_SPEC);

        // Registering a deferred register with the mod bus is what makes its entries appear during
        // registry setup; entries added to these registers later would not be registered.
        TFCVBlocks.BLOCKS.register(bus);
        TFCVItems.ITEMS.register(bus);
        TFCVSounds.SOUNDS.register(bus);

        TFCVBlockEntities.BLOCK_ENTITIES.register(bus);

        TFCVEntities.ENTITIES.register(bus);

        TFCVParticles.PARTICLE_TYPES.register(bus);

        TFCVRecipeTypes.RECIPE_TYPES.register(bus);
        TFCVRecipeSerializers.RECIPE_SERIALIZERS.register(bus);

        TFCVInteractionManager.registerDefaultInteractions();
        TFCFForgeEventHandler.init(bus);
        PacketHandler.init(bus);

        // The dist check keeps the client event handler setup off dedicated servers.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientEventHandler.init(bus);
        }
    }
}
