// Stand-in for NeoForge NetworkRegistry: the registered payload types; delivers a payload to the client by encoding, decoding and handling it.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.buffer.Unpooled;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class NetworkRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkRegistry.class);
    private static final Map<ResourceLocation, Entry<?>> CLIENTBOUND = new ConcurrentHashMap<>();
    private static final IPayloadContext CLIENT_CONTEXT = task -> {
        try {
            task.run();
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            LOGGER.error("Payload work failed", e);
            return CompletableFuture.failedFuture(e);
        }
    };

    private record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        void deliver(CustomPacketPayload payload) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            try {
                codec.encode(buf, cast(payload));
                T decoded = codec.decode(buf);
                if (buf.readableBytes() > 0) {
                    throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
                }
                handler.handle(decoded, CLIENT_CONTEXT);
            } finally {
                buf.release();
            }
        }

        @SuppressWarnings("unchecked")
        private T cast(CustomPacketPayload payload) {
            return (T) payload;
        }
    }

    private NetworkRegistry() {
    }

    /** A type registered again (a mod constructed anew in the same JVM) replaces the old registration. */
    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        CLIENTBOUND.put(type.id(), new Entry<>(codec, handler));
    }

    /** Sends payload from the server to the (in-process) client: encodes it with its codec, decodes it and runs its handler. */
    public static void deliverToClient(CustomPacketPayload payload) {
        ResourceLocation id = payload.type().id();
        Entry<?> entry = CLIENTBOUND.get(id);
        if (entry == null) {
            throw new IllegalStateException("Unknown payload type " + id + ": no client-bound handler was registered");
        }
        entry.deliver(payload);
    }
}
