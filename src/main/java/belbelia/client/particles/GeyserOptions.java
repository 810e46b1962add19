/*
 * Describes a geyser particle by its spawn position, starting size and whether it is lava or
 * water, and provides two codecs for it: a map codec for data-driven use and a stream codec for
 * network sync. Both codecs pack the three coordinates into the nested GeyserPosition record when
 * writing and unpack them again when rebuilding the options.
 */
package belbelia.client.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Particle to spawn lava/water geysers from.
 */
public record GeyserOptions(double x, double y, double z, double startSize, boolean isLava) implements ParticleOptions {
    /**
     * GeyserPosition.CODEC is a map codec, so its x, y and z keys sit flat beside the other keys
     * in one object, e.g. {x: 1, y: 64, z: -3, size: 2.0, isLava: true}. Note that startSize is
     * stored under the key "size".
     */
    public static final MapCodec<GeyserOptions> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            GeyserPosition.CODEC.forGetter(o -> new GeyserPosition(o.x, o.y, o.z)),
            Codec.DOUBLE.fieldOf("size").forGetter(GeyserOptions::startSize),
            Codec.BOOL.fieldOf("isLava").forGetter(GeyserOptions::isLava)
    ).apply(instance, (position, size, isLava) -> new GeyserOptions(position.x, position.y, position.z, size, isLava)));

    /**
     * {@link StreamCodec}
     * <p>Syncs particle data to the client.</p>
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GeyserOptions> STREAM_CODEC = StreamCodec.composite(
            GeyserPosition.STREAM_CODEC,
            o -> new GeyserPosition(o.x, o.y, o.z),
            ByteBufCodecs.DOUBLE,
            GeyserOptions::startSize,
            ByteBufCodecs.BOOL,
            GeyserOptions::isLava,
            (position, size, isLava) -> new GeyserOptions(position.x, position.y, position.z, size, isLava)
    );

    /**
     * Returns the registered geyser type, which decides which particle these options create.
     */
    @Override
    public ParticleType<?> getType() {
        return TFCVParticles.GEYSER.get();
    }

    // Position fields grouped into their own record
    public record GeyserPosition(double x, double y, double z) {
        /**
         * Writes x, y and z as three eight-byte doubles in that order. Reading uses the same
         * composite, so the order stays the same on both sides.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, GeyserPosition> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.DOUBLE,
                GeyserPosition::x,
                ByteBufCodecs.DOUBLE,
                GeyserPosition::y,
                ByteBufCodecs.DOUBLE,
                GeyserPosition::z,
                GeyserPosition::new
        );

        /**
         * Keys match the component names exactly.
         */
        public static final MapCodec<GeyserPosition> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.DOUBLE.fieldOf("x").forGetter(GeyserPosition::x),
                Codec.DOUBLE.fieldOf("y").forGetter(GeyserPosition::y),
                Codec.DOUBLE.fieldOf("z").forGetter(GeyserPosition::z)
        ).apply(instance, GeyserPosition::new));
    }
}
