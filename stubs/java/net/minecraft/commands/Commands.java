// Stand-in for Minecraft Commands: the server's command dispatcher; runs typed lines and reports errors to the source.
package net.minecraft.commands;

import org.slf4j.Logger;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;

public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The dispatcher starts empty, whereas Minecraft's Commands registers the vanilla commands
     * when it is built.
     */
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                source.sendFailure(Component.literal(context(e.getInput(), e.getCursor())));
            }
        } catch (Exception e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
            LOGGER.error("Command exception: /{}", line, e);
        }
    }

    private static String context(String input, int cursor) {
        int c = Math.min(input.length(), cursor);
        String before = c > 10 ? "..." + input.substring(c - 10, c) : input.substring(0, c);
        return before + input.substring(c) + "<--[HERE]";
    }
}
