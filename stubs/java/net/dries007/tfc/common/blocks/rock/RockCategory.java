// Stand-in for TFC RockCategory: how a rock formed.
package net.dries007.tfc.common.blocks.rock;

public enum RockCategory {
    IGNEOUS_EXTRUSIVE,
    IGNEOUS_INTRUSIVE,
    METAMORPHIC,
    SEDIMENTARY
}
