// Stand-in for Minecraft MobCategory: the spawn category of an entity type.
package net.minecraft.world.entity;

public enum MobCategory {
    MISC
}
