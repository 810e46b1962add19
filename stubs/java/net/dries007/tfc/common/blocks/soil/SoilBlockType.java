// Stand-in for TFC SoilBlockType: soil block kinds, each made per soil variant by create(variant).
package net.dries007.tfc.common.blocks.soil;

import java.util.Locale;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

import net.dries007.tfc.util.registry.RegistrySoilVariant;

public enum SoilBlockType {
    DIRT,
    GRASS,
    COARSE_DIRT;

    /**
     * The variant argument is ignored here, so every variant gets an identical block. TFC builds
     * each block from its variant.
     */
    public Block create(RegistrySoilVariant variant) {
        return switch (this) {
            case GRASS -> new ConnectedGrassBlock(BlockBehaviour.Properties.of().strength(0.6f).randomTicks());
            case DIRT, COARSE_DIRT -> new Block(BlockBehaviour.Properties.of().strength(0.5f));
        };
    }

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public enum Variant implements RegistrySoilVariant {
        SILT,
        LOAM,
        SANDY_LOAM,
        SILTY_LOAM;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
