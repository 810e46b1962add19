// Stand-in for Minecraft ClientboundSystemChatPacket: a system chat line for the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSystemChatPacket(Component content, boolean overlay) implements Packet<Object> {
    public ClientboundSystemChatPacket(RegistryFriendlyByteBuf buf) {
        // Only the plain text travels, so styling is lost, unlike Minecraft.
        this(Component.literal(buf.readUtf()), buf.readBoolean());
    }

    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeUtf(content.getString());
        buf.writeBoolean(overlay);
    }
}
