// Stand-in for TFC Rock: the rock kinds, their categories and their registered blocks.
package net.dries007.tfc.common.blocks.rock;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

import net.dries007.tfc.common.blocks.TFCBlocks;
import net.dries007.tfc.util.registry.RegistryRock;

/**
 * Twelve rocks are listed here, fewer than TFC's twenty.
 */
public enum Rock implements RegistryRock {
    GRANITE(RockDisplayCategory.FELSIC_IGNEOUS_INTRUSIVE),
    DIORITE(RockDisplayCategory.INTERMEDIATE_IGNEOUS_INTRUSIVE),
    GABBRO(RockDisplayCategory.MAFIC_IGNEOUS_INTRUSIVE),
    RHYOLITE(RockDisplayCategory.FELSIC_IGNEOUS_EXTRUSIVE),
    TUFF(RockDisplayCategory.FELSIC_IGNEOUS_EXTRUSIVE),
    ANDESITE(RockDisplayCategory.INTERMEDIATE_IGNEOUS_EXTRUSIVE),
    DACITE(RockDisplayCategory.INTERMEDIATE_IGNEOUS_EXTRUSIVE),
    BASALT(RockDisplayCategory.MAFIC_IGNEOUS_EXTRUSIVE),
    SHALE(RockDisplayCategory.SEDIMENTARY),
    LIMESTONE(RockDisplayCategory.SEDIMENTARY),
    QUARTZITE(RockDisplayCategory.METAMORPHIC),
    MARBLE(RockDisplayCategory.METAMORPHIC);

    private final RockDisplayCategory displayCategory;

    Rock(RockDisplayCategory displayCategory) {
        this.displayCategory = displayCategory;
    }

    @Override
    public Supplier<? extends Block> getBlock(BlockType type) {
        return TFCBlocks.ROCK_BLOCKS.get(this).get(type);
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public RockCategory category() {
        return switch (displayCategory) {
            case FELSIC_IGNEOUS_EXTRUSIVE, INTERMEDIATE_IGNEOUS_EXTRUSIVE, MAFIC_IGNEOUS_EXTRUSIVE -> RockCategory.IGNEOUS_EXTRUSIVE;
            case FELSIC_IGNEOUS_INTRUSIVE, INTERMEDIATE_IGNEOUS_INTRUSIVE, MAFIC_IGNEOUS_INTRUSIVE -> RockCategory.IGNEOUS_INTRUSIVE;
            case METAMORPHIC -> RockCategory.METAMORPHIC;
            case SEDIMENTARY -> RockCategory.SEDIMENTARY;
        };
    }

    @Override
    public RockDisplayCategory displayCategory() {
        return displayCategory;
    }

    public boolean isIgneous() {
        return category() == RockCategory.IGNEOUS_EXTRUSIVE || category() == RockCategory.IGNEOUS_INTRUSIVE;
    }

    /**
     * There are only five block types here. TFC's set also has bricks, spikes, loose rocks and
     * more.
     */
    public enum BlockType {
        RAW,
        HARDENED,
        COBBLE,
        GRAVEL,
        SMOOTH;

        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
