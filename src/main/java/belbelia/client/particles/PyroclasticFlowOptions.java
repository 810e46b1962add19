/*
 * Defines the options that describe one pyroclastic-flow particle, plus the codecs that carry
 * those options in saved data and in network packets. Four small nested records group the fourteen
 * flat fields into position, fade timing, colour and wind. Both codecs split the flat record into
 * these groups when encoding and rebuild it from them when decoding. The map codec merges every
 * group's keys into one flat map, so the key names must stay distinct across groups. The stream
 * codec writes the groups in a fixed order, so both sides of a connection must use the same
 * layout.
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

public record PyroclasticFlowOptions(
    double x, double y, double z, boolean hasPhysics, int baseLifetime,
    int fadeInTicks, int fadeOutTicks, Color baseColor, double startSize,
    boolean affectedByWind, double windOffsetFactor, double windMovementFactor,
    double windVerticalFactor, double windSizeFactor
) implements ParticleOptions {
    /**
     * Each nested MapCodec adds its own keys to the same object rather than a nested one. A
     * decoded map therefore looks like {x, y, z, hasPhysics, lifetime, fadeInTicks, fadeOutTicks,
     * color, size, affectedByWind, windOffsetFactor, windMovementFactor, windVerticalFactor,
     * windSizeFactor}. If any of these keys is missing, decoding fails.
     */
    public static final MapCodec<PyroclasticFlowOptions> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        VolcanoSmokePosition.CODEC.forGetter(o -> new VolcanoSmokePosition(o.x(), o.y(), o.z(), o.hasPhysics())),
        Codec.INT.fieldOf("lifetime").forGetter(PyroclasticFlowOptions::baseLifetime),
        VolcanoSmokeFade.CODEC.forGetter(o -> new VolcanoSmokeFade(o.fadeInTicks(), o.fadeOutTicks())),
        VolcanoSmokeColor.CODEC.forGetter(o -> new VolcanoSmokeColor(o.baseColor())),
        Codec.DOUBLE.fieldOf("size").forGetter(PyroclasticFlowOptions::startSize),
        VolcanoSmokeWind.CODEC.forGetter(o -> new VolcanoSmokeWind(o.affectedByWind(), o.windOffsetFactor(), o.windMovementFactor(), o.windVerticalFactor(), o.windSizeFactor()))
    ).apply(instance, (pos, lifetime, fade, color, size, wind) ->
        createOptions(pos, lifetime, fade, color, size, wind)
    ));

    /**
     * The order on the wire is three doubles and a boolean for position, an int for lifetime, two
     * ints for fade, one ARGB int for colour, a double for size, then a boolean and four doubles
     * for wind. Reordering these entries changes the packet layout.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PyroclasticFlowOptions> STREAM_CODEC = StreamCodec.composite(
        VolcanoSmokePosition.STREAM_CODEC, o -> new VolcanoSmokePosition(o.x(), o.y(), o.z(), o.hasPhysics()),
        ByteBufCodecs.INT, PyroclasticFlowOptions::baseLifetime,
        VolcanoSmokeFade.STREAM_CODEC, o -> new VolcanoSmokeFade(o.fadeInTicks(), o.fadeOutTicks()),
        VolcanoSmokeColor.STREAM_CODEC, o -> new VolcanoSmokeColor(o.baseColor()),
        ByteBufCodecs.DOUBLE, PyroclasticFlowOptions::startSize,
        VolcanoSmokeWind.STREAM_CODEC, o -> new VolcanoSmokeWind(o.affectedByWind(), o.windOffsetFactor(), o.windMovementFactor(), o.windVerticalFactor(), o.windSizeFactor()),
        (pos, lifetime, fade, color, size, wind) ->
            createStreamOptions(pos, lifetime, fade, color, size, wind)
    );

    /**
     * The particle engine uses this type to look up the provider registered for it, which creates
     * the client-side particle.
     */
    @Override
    public ParticleType<?> getType() {
        return TFCVParticles.PYROCLASTIC_FLOW.get();
    }

    /**
     * Unpacks the grouped values that the stream codec decoded back into the flat record. The
     * boxed lifetime and size are unboxed here.
     */
    private static PyroclasticFlowOptions createStreamOptions(VolcanoSmokePosition pos, Integer lifetime, VolcanoSmokeFade fade, VolcanoSmokeColor color, Double size, VolcanoSmokeWind wind) {
        return new PyroclasticFlowOptions(pos.x(), pos.y(), pos.z(), pos.hasPhysics(), lifetime, fade.fadeInTicks(), fade.fadeOutTicks(), color.color(), size, wind.affectedByWind(), wind.windOffsetFactor(), wind.windMovementFactor(), wind.windVerticalFactor(), wind.windSizeFactor());
    }

    /**
     * Does the same for the map codec: it flattens the decoded groups into the constructor's
     * fourteen arguments in declaration order.
     */
    private static PyroclasticFlowOptions createOptions(VolcanoSmokePosition pos, Integer lifetime, VolcanoSmokeFade fade, VolcanoSmokeColor color, Double size, VolcanoSmokeWind wind) {
        return new PyroclasticFlowOptions(pos.x(), pos.y(), pos.z(), pos.hasPhysics(), lifetime, fade.fadeInTicks(), fade.fadeOutTicks(), color.color(), size, wind.affectedByWind(), wind.windOffsetFactor(), wind.windMovementFactor(), wind.windVerticalFactor(), wind.windSizeFactor());
    }

    /**
     * Carries the spawn coordinates and physics flag as one codec unit, so the same four values
     * travel together in both formats.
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
     * Holds the fade-in and fade-out durations in ticks. No range is checked in either codec.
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
     * Holds the wind flag and its four scaling factors, serialised in this exact order by the
     * stream codec.
     */
    public record VolcanoSmokeWind(boolean affectedByWind, double windOffsetFactor, double windMovementFactor, double windVerticalFactor, double windSizeFactor) {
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

    public record VolcanoSmokeColor(Color color) {
        /**
         * StreamCodec.of takes the encoder first and the decoder second, so the write and read
         * methods must mirror each other and both use one int.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, VolcanoSmokeColor> STREAM_CODEC = StreamCodec.of(
            (buf, value) -> writeColor(buf, value),
            VolcanoSmokeColor::readColor
        );

        private static VolcanoSmokeColor readColor(RegistryFriendlyByteBuf buf) {
            // The second argument, true, reads the top byte as alpha, so transparency survives the
            // trip; 0x80FF0000 comes back as red with alpha 128.
            return new VolcanoSmokeColor(new Color(buf.readInt(), true));
        }

        private static void writeColor(RegistryFriendlyByteBuf buf, VolcanoSmokeColor value) {
            // getRGB packs the colour as ARGB, with alpha in the high byte, and matches the
            // decoding in readColor.
            buf.writeInt(value.color().getRGB());
        }

        /**
         * Stores the colour as a single packed ARGB int under the key "color", using the same
         * alpha-preserving conversion as the stream codec.
         */
        public static final MapCodec<VolcanoSmokeColor> CODEC = Codec.INT.xmap(rgb -> new VolcanoSmokeColor(new Color(rgb, true)), c -> c.color().getRGB()).fieldOf("color");
    }
}
