// Stand-in for TFC Climate: simple climate functions: temperature by latitude (z), altitude and season; rainfall from chunk data and weather; wind that veers with time and grows with height.
package net.dries007.tfc.util.climate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;

import net.dries007.tfc.util.calendar.Calendars;
import net.dries007.tfc.world.chunkdata.ChunkData;

public final class Climate {
    private static final ClimateModel OVERWORLD = new ClimateModel() {
        @Override
        public float getInstantTemperature(Level level, BlockPos pos) {
            float latitude = 20f - Math.abs(pos.getZ()) / 500f;
            float altitude = Math.max(0, pos.getY() - level.getSeaLevel()) * 0.16f;
            float season = 8f * (float) -Math.cos(2 * Math.PI * Calendars.get(level).getYearFraction());
            float day = 3f * (float) Math.sin(2 * Math.PI * (level.getDayTime() % 24000) / 24000.0);
            return latitude - altitude + season + day;
        }

        @Override
        public float getInstantRainfall(Level level, BlockPos pos) {
            float average = ChunkData.get(level, pos).getAverageRainfall(pos);
            return level.isRaining() ? average * 1.5f : average * 0.5f;
        }

        @Override
        public Vec2 getWind(Level level, BlockPos pos) {
            double angle = level.getGameTime() / 6000.0 * Math.PI + (pos.getX() >> 8) * 0.3 + (pos.getZ() >> 8) * 0.7;
            float strength = Math.min(1f, 0.15f + Math.max(0, pos.getY() - level.getSeaLevel()) / 120f + (level.isRaining() ? 0.3f : 0f));
            return new Vec2((float) Math.cos(angle) * strength, (float) Math.sin(angle) * strength);
        }
    };

    private static final ClimateModel HOT = new ClimateModel() {
        @Override
        public float getInstantTemperature(Level level, BlockPos pos) {
            return 40f;
        }

        @Override
        public float getInstantRainfall(Level level, BlockPos pos) {
            return 0f;
        }

        @Override
        public Vec2 getWind(Level level, BlockPos pos) {
            return Vec2.ZERO;
        }
    };

    private Climate() {}

    public static ClimateModel get(Level level) {
        return level.dimensionType().ultraWarm() ? HOT : OVERWORLD;
    }

    public static float getInstantTemperature(Level level, BlockPos pos) {
        return get(level).getInstantTemperature(level, pos);
    }
}
