// Stand-in for TFC ClimateModel: temperature, rainfall and wind at a position and time.
package net.dries007.tfc.util.climate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;

public interface ClimateModel {
    float getInstantTemperature(Level level, BlockPos pos);

    float getInstantRainfall(Level level, BlockPos pos);

    Vec2 getWind(Level level, BlockPos pos);
}
