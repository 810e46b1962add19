// Stand-in for TFC Wood: a few wood kinds with their log and leaves blocks.
package net.dries007.tfc.common.blocks.wood;

import java.util.Locale;

public enum Wood {
    OAK,
    BIRCH,
    PINE;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public enum BlockType {
        LOG,
        LEAVES;

        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
