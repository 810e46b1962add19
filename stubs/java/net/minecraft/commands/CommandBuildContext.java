// Stand-in for Minecraft CommandBuildContext: registry access for argument types (empty here).
package net.minecraft.commands;

public interface CommandBuildContext {
    CommandBuildContext EMPTY = new CommandBuildContext() {
    };
}
