// Stand-in for TFC Metal: metal kinds an ore or mineral smelts into.
package net.dries007.tfc.util;

public enum Metal {
    COPPER,
    TIN,
    ZINC,
    CAST_IRON,
    UNKNOWN
}
