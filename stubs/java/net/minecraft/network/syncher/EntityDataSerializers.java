// Stand-in for Minecraft EntityDataSerializers: serializers of the synced value kinds in use.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

import org.joml.Quaternionf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Unlike Minecraft, which enters each of its serializers in a table of numeric serializer ids when
 * the class loads, this class assigns no ids.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = EntityDataSerializer.forValueType(StreamCodec.of(
            (buf, v) -> buf.writeByte(v), buf -> buf.readByte()));
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.forValueType(ByteBufCodecs.FLOAT);
    public static final EntityDataSerializer<String> STRING = EntityDataSerializer.forValueType(ByteBufCodecs.STRING_UTF8);
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.forValueType(ByteBufCodecs.BOOL);
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = EntityDataSerializer.forValueType(StreamCodec.of(
            (buf, v) -> buf.writeLong(v.asLong()), buf -> BlockPos.of(buf.readLong())));
    public static final EntityDataSerializer<Quaternionf> QUATERNION = EntityDataSerializer.forValueType(StreamCodec.of(
            (buf, q) -> {
                buf.writeFloat(q.x);
                buf.writeFloat(q.y);
                buf.writeFloat(q.z);
                buf.writeFloat(q.w);
            },
            buf -> new Quaternionf(buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat())));
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = EntityDataSerializer.forValueType(StreamCodec.of(
            (buf, v) -> {
                buf.writeBoolean(v.isPresent());
                v.ifPresent(id -> {
                    buf.writeLong(id.getMostSignificantBits());
                    buf.writeLong(id.getLeastSignificantBits());
                });
            },
            buf -> buf.readBoolean() ? Optional.of(new UUID(buf.readLong(), buf.readLong())) : Optional.empty()));

    private EntityDataSerializers() {
    }
}
