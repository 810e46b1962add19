// Stand-in for TFC RockData: the three rock layers of a chunk (bottom below y 0, middle below y 48, top above).
package net.dries007.tfc.world.chunkdata;

import net.minecraft.core.BlockPos;

import net.dries007.tfc.world.settings.RockSettings;

public class RockData {
    public static final int MIDDLE_Y = 0;
    public static final int TOP_Y = 48;

    private final RockSettings bottom;
    private final RockSettings middle;
    private final RockSettings top;

    public RockData(RockSettings bottom, RockSettings middle, RockSettings top) {
        this.bottom = bottom;
        this.middle = middle;
        this.top = top;
    }

    public RockSettings getRock(BlockPos pos) {
        return getRock(pos.getY());
    }

    public RockSettings getRock(int y) {
        return y < MIDDLE_Y ? bottom : y < TOP_Y ? middle : top;
    }
}
