// Stand-in for TFC Ore: TFC's ore kinds; graded ones have poor/normal/rich ore blocks in every rock.
package net.dries007.tfc.common.blocks.rock;

import java.util.Locale;

import tfcregistryapi.util.registry.RegistryOre;

public enum Ore implements RegistryOre {
    NATIVE_COPPER(true),
    CASSITERITE(true),
    HEMATITE(true),
    SPHALERITE(true),
    GRAPHITE(false),
    SULFUR(false);

    private final boolean graded;

    Ore(boolean graded) {
        this.graded = graded;
    }

    @Override
    public boolean hasBlock() {
        return graded;
    }

    @Override
    public boolean isGraded() {
        return graded;
    }

    public enum Grade {
        POOR,
        NORMAL,
        RICH;

        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
