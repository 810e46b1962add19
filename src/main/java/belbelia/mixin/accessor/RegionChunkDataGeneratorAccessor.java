/*
 * Gives read access to the regionGenerator field of TFC's RegionChunkDataGenerator through a
 * getter on an instance cast to this interface.
 */
package belbelia.mixin.accessor;

import net.dries007.tfc.world.chunkdata.RegionChunkDataGenerator;
import net.dries007.tfc.world.region.RegionGenerator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RegionChunkDataGenerator.class)
public interface RegionChunkDataGeneratorAccessor {
    @Accessor("regionGenerator")
    RegionGenerator getRegionGenerator();
}
