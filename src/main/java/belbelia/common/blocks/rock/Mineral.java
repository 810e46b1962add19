/*
 * Lists minerals as enum constants, each carrying a metal and six flags that the RegistryOre
 * accessors below return unchanged. Every constructor funnels into the seven-argument one, which
 * fills in whatever the shorter forms were not given, so each constant's flags are fixed when the
 * enum loads and never change afterwards.
 */
package belbelia.common.blocks.rock;

import net.dries007.tfc.util.Metal;
import net.dries007.tfc.util.registry.RegistryRock;
import net.minecraft.world.level.block.Block;

import tfcregistryapi.util.registry.RegistryOre;

public enum Mineral implements RegistryOre {
    /**
     * Six booleans select the constructor that takes hasTFCEquivalent first, then isGraded, isGem,
     * hasOre, hasPowder and hasBlock, so ARCANITE has only a powder and a block, and its metal
     * defaults to Metal.UNKNOWN.
     */
    ARCANITE(false, false, false, false, true, true),
    SALMIAK(false, false, false, false, true, true),

    ZABUYELITE(false, false, false, false, true, true),
    /**
     * The leading true marks a TFC equivalent: CALCITE has hasTFCEquivalent true, is not graded,
     * has no gem and no ore, but does have a powder and a block.
     */
    CALCITE(true, false, false, false, true, true),
    MAGNESITE(false, false, false, false, true, true),
    BRIMSTONE(true, false, false, false, true, true),
    SPHEROCOBALTITE(false, false, false, false, true, true),
    ALABANDITE(false, false, false, false, true, true),
    /**
     * A leading Metal picks the seven-argument constructor; here the metal is ZINC while
     * hasTFCEquivalent stays false.
     */
    SMITHSONITE(Metal.ZINC, false, false, false, false, true, true),
    GREIGITE(Metal.CAST_IRON, false, false, false, false, true, true),
    APATITE(false, false, false, false, true, true),
    BASTNASITE(false, false, false, false, true, true),
    SALTPETER(true, false, false, false, true, true),
    SALT(true, false, false, false, true, true),
    /**
     * From here on the fourth flag, hasOre, is true, so JET has an ore, a powder and a block.
     */
    JET(false, false, false, true, true, true),
    MICROCLINE(false, false, false, true, true, true),
    OLIVINE(false, false, false, true, true, true),
    PITCHBLENDE(false, false, false, true, true, true),
    SATINSPAR(false, false, false, true, true, true),
    SELENITE(false, false, false, true, true, true),
    SERPENTINE(false, false, false, true, true, true),
    GALENA(false, false, false, true, true, true),
    PETRIFIED_WOOD(false, false, false, true, true, true);

    public final Metal metal;
    public final boolean hasTFCEquivalent;
    public final boolean isGraded;
    public final boolean isGem;
    public final boolean hasOre;
    public final boolean hasPowder;
    public final boolean hasBlock;

    Mineral() {
        this(Metal.UNKNOWN, false, false, false, false, false, false);
    }

    Mineral(boolean hasTFCEquivalent) {
        this(Metal.UNKNOWN, hasTFCEquivalent, false, false, false, false, false);
    }

    /**
     * This form always sets hasTFCEquivalent false; with six booleans Java picks the next
     * constructor instead, so the number of arguments decides which flag comes first.
     */
    Mineral(boolean isGraded, boolean isGem, boolean hasOre, boolean hasPowder, boolean hasBlock) {
        this(Metal.UNKNOWN, false, isGraded, isGem, hasOre, hasPowder, hasBlock);
    }

    Mineral(boolean hasTFCEquivalent, boolean isGraded, boolean isGem, boolean hasOre, boolean hasPowder, boolean hasBlock) {
        this(Metal.UNKNOWN, hasTFCEquivalent, isGraded, isGem, hasOre, hasPowder, hasBlock);
    }

    /**
     * Only this constructor assigns fields and the others delegate here, so a new flag must be
     * added here and passed through each overload.
     */
    Mineral(Metal metal, boolean hasTFCEquivalent, boolean isGraded, boolean isGem, boolean hasOre, boolean hasPowder, boolean hasBlock) {
        this.metal = metal;
        this.hasTFCEquivalent = hasTFCEquivalent;
        this.isGraded = isGraded;
        this.isGem = isGem;
        this.hasOre = hasOre;
        this.hasPowder = hasPowder;
        this.hasBlock = hasBlock;
    }

    public boolean hasTFCEquivalent() {
        return hasTFCEquivalent;
    }

    public Block create(RegistryRock parent) {
        return null;
    }

    @Override
    public boolean hasBlock() {
        return hasBlock;
    }

    public boolean hasPowder() {
        return hasPowder;
    }

    public boolean isGem() {
        return isGem;
    }

    @Override
    public boolean isGraded() {
        return isGraded;
    }

    public Metal metal() {
        return metal;
    }
}
