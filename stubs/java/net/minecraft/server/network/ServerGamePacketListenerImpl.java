// Stand-in for Minecraft ServerGamePacketListenerImpl: hands a player's packets to the in-process client, encoded and decoded on the way.
package net.minecraft.server.network;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /**
     * Minecraft queues the packet on the player's network connection. This stub instead encodes
     * and decodes it where it can, then hands the copy straight to the client's listener within
     * this call.
     */
    public void send(Packet<?> packet) {
        Object delivered = roundTrip(packet);
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null) {
            ClientPacketListener listener = minecraft.getConnection();
            if (listener != null) {
                listener.handle(delivered);
            }
        }
    }

    public void send(CustomPacketPayload payload) {
        NetworkRegistry.deliverToClient(payload);
    }

    private static Object roundTrip(Packet<?> packet) {
        Method write;
        Constructor<?> read;
        try {
            write = packet.getClass().getMethod("write", RegistryFriendlyByteBuf.class);
            read = packet.getClass().getConstructor(RegistryFriendlyByteBuf.class);
        } catch (NoSuchMethodException e) {
            return packet;
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        try {
            write.invoke(packet, buf);
            return read.newInstance(buf);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Packet " + packet.getClass().getSimpleName() + " failed to encode or decode", e);
        } finally {
            buf.release();
        }
    }
}
