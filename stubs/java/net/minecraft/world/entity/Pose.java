// Stand-in for Minecraft Pose: the entity pose that picks its dimensions.
package net.minecraft.world.entity;

public enum Pose {
    STANDING
}
