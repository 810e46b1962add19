/*
 * An immutable tremor payload sent from server to client, carrying intensity, a surface x/z
 * column, elapsed time, duration and two radii. A hand-written stream codec encodes and decodes
 * it.
 */
package belbelia.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import belbelia.util.TFCVHelpers;

public record ShakePacket(
        float baseIntensity,
        int surfaceX,
        int surfaceZ,
        float tremorTime,
        float tremorDuration,
        int innerRadius,
        int outerRadius
) implements CustomPacketPayload {

    public static final Type<ShakePacket> TYPE = new Type<>(TFCVHelpers.identifier("shake"));
    /**
     * The writer and reader must list the fields in the same order and with the same types,
     * because the buffer carries no field names. Each of the seven values takes four bytes, 28
     * bytes in all.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShakePacket> CODEC =
            StreamCodec.of(
                    (buf, msg) -> {
                        buf.writeFloat(msg.baseIntensity);
                        buf.writeInt(msg.surfaceX);
                        buf.writeInt(msg.surfaceZ);
                        buf.writeFloat(msg.tremorTime);
                        buf.writeFloat(msg.tremorDuration);
                        buf.writeInt(msg.innerRadius);
                        buf.writeInt(msg.outerRadius);
                    },
                    buf -> new ShakePacket(
                            buf.readFloat(),
                            buf.readInt(),
                            buf.readInt(),
                            buf.readFloat(),
                            buf.readFloat(),
                            buf.readInt(),
                            buf.readInt()
                    )
            );

    /**
     * Returning the shared TYPE lets the registrar match this payload to the handler registered in
     * PacketHandler.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
