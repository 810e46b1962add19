// Stand-in for TFC RockDisplayCategory: the finer rock grouping shown to players.
package net.dries007.tfc.common.blocks.rock;

public enum RockDisplayCategory {
    FELSIC_IGNEOUS_EXTRUSIVE,
    FELSIC_IGNEOUS_INTRUSIVE,
    INTERMEDIATE_IGNEOUS_EXTRUSIVE,
    INTERMEDIATE_IGNEOUS_INTRUSIVE,
    MAFIC_IGNEOUS_EXTRUSIVE,
    MAFIC_IGNEOUS_INTRUSIVE,
    METAMORPHIC,
    SEDIMENTARY
}
