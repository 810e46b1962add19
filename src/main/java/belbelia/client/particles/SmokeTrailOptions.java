/*
 * Holds every setting for one smoke-trail particle and converts it to and from two forms: a map
 * codec for keyed data such as NBT or JSON, and a stream codec for network buffers. Both codecs
 * split the fourteen flat components into four nested records (position, fade, colour, wind) plus
 * the lifetime and size values. Their combining lambdas then spread those six parts back into the
 * flat constructor. getType ties each instance to the smoke_trail type registered in
 * TFCVParticles.
 */
package belbelia.client.particles;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.awt.Color;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * No component is checked. A negative lifetime, fade length or size is accepted and passed on
 * unchanged, and baseColor keeps its alpha channel.
 */
public record SmokeTrailOptions(
        double x,
                 double y,
                 double z,
                 boolean hasPhysics,
                 int baseLifetime,
                 int fadeInTicks,
                 int fadeOutTicks,
                 Color baseColor,
                 double startSize,
                 boolean affectedByWind,
                 double windOffsetFactor,
                 double windMovementFactor,
                 double windVerticalFactor,
                 double windSizeFactor) implements ParticleOptions {

    /**
     * Each nested record's MapCodec sits directly in the group rather than under fieldOf, so its
     * keys merge into the same flat map. The encoded form therefore has top-level keys x, y, z,
     * hasPhysics, lifetime, fadeInTicks, fadeOutTicks, color, size, affectedByWind and the four
     * wind factors. The keys lifetime and size differ from the component names. Every key is
     * required, so decoding fails if any is missing.
     */
    public static final MapCodec<SmokeTrailOptions> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            VolcanoSmokePosition.CODEC.forGetter(o -> new VolcanoSmokePosition(o.x, o.y, o.z, o.hasPhysics)),
            Codec.INT.fieldOf("lifetime").forGetter(SmokeTrailOptions::baseLifetime),
            VolcanoSmokeFade.CODEC.forGetter(o -> new VolcanoSmokeFade(o.fadeInTicks, o.fadeOutTicks)),
            VolcanoSmokeColor.CODEC.forGetter(o -> new VolcanoSmokeColor(o.baseColor)),
            Codec.DOUBLE.fieldOf("size").forGetter(SmokeTrailOptions::startSize),
            VolcanoSmokeWind.CODEC.forGetter(o -> new VolcanoSmokeWind(
                    o.affectedByWind,
                    o.windOffsetFactor,
                    o.windMovementFactor,
                    o.windVerticalFactor,
                    o.windSizeFactor
            ))
    ).apply(instance, (pos, lifetime, fade, color, size, wind) -> new SmokeTrailOptions(
            pos.x, pos.y, pos.z, pos.hasPhysics,
            lifetime,
            fade.fadeInTicks, fade.fadeOutTicks,
            color.color,
            size,
            wind.affectedByWind,
            wind.windOffsetFactor,
            wind.windMovementFactor,
            wind.windVerticalFactor,
            wind.windSizeFactor
    )));

    /**
     * Writes fields in a fixed order with no keys. Position is three 8-byte doubles and a 1-byte
     * boolean, then come the lifetime as a 4-byte int, two fade ints, the colour int, the size
     * double, and the wind boolean with four doubles, 82 bytes in all. The reader consumes them in
     * the same order, so reordering an entry shifts every later field.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SmokeTrailOptions> STREAM_CODEC = StreamCodec.composite(
            VolcanoSmokePosition.STREAM_CODEC, o -> new VolcanoSmokePosition(o.x, o.y, o.z, o.hasPhysics),
            ByteBufCodecs.INT, SmokeTrailOptions::baseLifetime,
            VolcanoSmokeFade.STREAM_CODEC, o -> new VolcanoSmokeFade(o.fadeInTicks, o.fadeOutTicks),
            VolcanoSmokeColor.STREAM_CODEC, o -> new VolcanoSmokeColor(o.baseColor),
            ByteBufCodecs.DOUBLE, SmokeTrailOptions::startSize,
            VolcanoSmokeWind.STREAM_CODEC, o -> new VolcanoSmokeWind(
                    o.affectedByWind,
                    o.windOffsetFactor,
                    o.windMovementFactor,
                    o.windVerticalFactor,
                    o.windSizeFactor
            ),
            (pos, lifetime, fade, color, size, wind) -> new SmokeTrailOptions(
                    pos.x, pos.y, pos.z, pos.hasPhysics,
                    lifetime,
                    fade.fadeInTicks, fade.fadeOutTicks,
                    color.color,
                    size,
                    wind.affectedByWind,
                    wind.windOffsetFactor,
                    wind.windMovementFactor,
                    wind.windVerticalFactor,
                    wind.windSizeFactor
            )
    );

    @Override
    public ParticleType<?> getType() {
        // Returns the type registered as smoke_trail, which links these options to that type's
        // codecs.
        return TFCVParticles.SMOKE_TRAIL.get();
    }

    /**
     * Bundles the spawn point with the physics flag, and both codecs encode them as x, y, z,
     * hasPhysics in that order.
     */
    public record VolcanoSmokePosition(double x, double y, double z, boolean hasPhysics) {
        public static final StreamCodec<RegistryFriendlyByteBuf, VolcanoSmokePosition> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.DOUBLE, VolcanoSmokePosition::x,
                ByteBufCodecs.DOUBLE, VolcanoSmokePosition::y,
                ByteBufCodecs.DOUBLE, VolcanoSmokePosition::z,
                ByteBufCodecs.BOOL, VolcanoSmokePosition::hasPhysics,
                VolcanoSmokePosition::new
        );

        public static final MapCodec<VolcanoSmokePosition> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.DOUBLE.fieldOf("x").forGetter(VolcanoSmokePosition::x),
                Codec.DOUBLE.fieldOf("y").forGetter(VolcanoSmokePosition::y),
                Codec.DOUBLE.fieldOf("z").forGetter(VolcanoSmokePosition::z),
                Codec.BOOL.fieldOf("hasPhysics").forGetter(VolcanoSmokePosition::hasPhysics)
        ).apply(instance, VolcanoSmokePosition::new));
    }

    /**
     * Fade lengths in ticks are written as two fixed-width ints in the stream and as two separate
     * keys in maps.
     */
    public record VolcanoSmokeFade(int fadeInTicks, int fadeOutTicks) {
        public static final StreamCodec<RegistryFriendlyByteBuf, VolcanoSmokeFade> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, VolcanoSmokeFade::fadeInTicks,
                ByteBufCodecs.INT, VolcanoSmokeFade::fadeOutTicks,
                VolcanoSmokeFade::new
        );

        public static final MapCodec<VolcanoSmokeFade> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.INT.fieldOf("fadeInTicks").forGetter(VolcanoSmokeFade::fadeInTicks),
                Codec.INT.fieldOf("fadeOutTicks").forGetter(VolcanoSmokeFade::fadeOutTicks)
        ).apply(instance, VolcanoSmokeFade::new));
    }

    /**
     * The four wind factors are written and read in full even when affectedByWind is false.
     */
    public record VolcanoSmokeWind(
            boolean affectedByWind,
            double windOffsetFactor,
            double windMovementFactor,
            double windVerticalFactor,
            double windSizeFactor) {
        public static final StreamCodec<RegistryFriendlyByteBuf, VolcanoSmokeWind> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, VolcanoSmokeWind::affectedByWind,
                ByteBufCodecs.DOUBLE, VolcanoSmokeWind::windOffsetFactor,
                ByteBufCodecs.DOUBLE, VolcanoSmokeWind::windMovementFactor,
                ByteBufCodecs.DOUBLE, VolcanoSmokeWind::windVerticalFactor,
                ByteBufCodecs.DOUBLE, VolcanoSmokeWind::windSizeFactor,
                VolcanoSmokeWind::new
        );

        public static final MapCodec<VolcanoSmokeWind> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.BOOL.fieldOf("affectedByWind").forGetter(VolcanoSmokeWind::affectedByWind),
                Codec.DOUBLE.fieldOf("windOffsetFactor").forGetter(VolcanoSmokeWind::windOffsetFactor),
                Codec.DOUBLE.fieldOf("windMovementFactor").forGetter(VolcanoSmokeWind::windMovementFactor),
                Codec.DOUBLE.fieldOf("windVerticalFactor").forGetter(VolcanoSmokeWind::windVerticalFactor),
                Codec.DOUBLE.fieldOf("windSizeFactor").forGetter(VolcanoSmokeWind::windSizeFactor)
        ).apply(instance, VolcanoSmokeWind::new));
    }

    /**
     * Wraps the colour so both codecs can treat it as one packed ARGB int.
     */
    public record VolcanoSmokeColor(Color color) {
        /**
         * getRGB packs alpha into the top eight bits, and Color(int, true) reads them back, so
         * translucency survives the round trip. For example, grey 128 with alpha 200 decodes to
         * the same four channels. The packed int is negative whenever alpha is 128 or more, which
         * a signed 4-byte field holds without loss.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, VolcanoSmokeColor> STREAM_CODEC = StreamCodec.of(
                (buf, value) -> buf.writeInt(value.color().getRGB()),
                buf -> new VolcanoSmokeColor(new Color(buf.readInt(), true))
        );

        /**
         * This uses the same packing under the single key color, so a hand-written value needs the
         * alpha byte. 0x808080, for instance, decodes with alpha 0.
         */
        public static final MapCodec<VolcanoSmokeColor> CODEC = Codec.INT.xmap(
                rgb -> new VolcanoSmokeColor(new Color(rgb, true)),
                c -> c.color().getRGB()
        ).fieldOf("color");
    }
}
