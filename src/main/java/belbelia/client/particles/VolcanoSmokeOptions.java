/*
 * Describes one volcano smoke particle as a flat record of position, physics flag, lifetime, fade
 * timings, color, size and wind factors, and carries it through two codecs. Both the map codec and
 * the network stream codec split the flat fields into small nested records for position, fade,
 * color and wind. They encode those records, then rebuild the flat record from the decoded parts.
 * A new field must be added to the record, to the getter lambdas of both codecs and to both
 * rebuild lambdas.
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
 * Both rebuild lambdas pass arguments in this component order. Swapping two doubles here still
 * compiles but silently mixes up the wind factors.
 */
public record VolcanoSmokeOptions(
        double x, double y, double z, boolean hasPhysics, // position and physics
        int baseLifetime, // lifetime in ticks
        int fadeInTicks, int fadeOutTicks, // fade-in/out durations
        Color baseColor, // color
        double startSize, // render size
        boolean affectedByWind, // wind physics flag
        double windOffsetFactor, double windMovementFactor, double windVerticalFactor, double windSizeFactor) implements ParticleOptions {
    /**
     * The nested codecs are MapCodecs, so their keys sit side by side with "lifetime" and "size"
     * in one object rather than nesting. Every key is required: x, y, z, hasPhysics, lifetime,
     * fadeInTicks, fadeOutTicks, color, size, affectedByWind and the four wind factors.
     */
    public static final MapCodec<VolcanoSmokeOptions> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            VolcanoSmokePosition.CODEC
                    .forGetter(options -> new VolcanoSmokePosition(options.x(), options.y(), options.z(), options.hasPhysics())),
            Codec.INT.fieldOf("lifetime").forGetter(VolcanoSmokeOptions::baseLifetime),
            VolcanoSmokeFade.CODEC
                    .forGetter(options -> new VolcanoSmokeFade(options.fadeInTicks(), options.fadeOutTicks())),
            VolcanoSmokeColor.CODEC
                    .forGetter(options -> new VolcanoSmokeColor(options.baseColor())),
            Codec.DOUBLE.fieldOf("size").forGetter(VolcanoSmokeOptions::startSize),
            VolcanoSmokeWind.CODEC
                    .forGetter(options -> new VolcanoSmokeWind(options.affectedByWind(), options.windOffsetFactor(), options.windMovementFactor(), options.windVerticalFactor(), options.windSizeFactor()))
    ).apply(instance, (pos, lifetime, fade, color, size, wind) -> new VolcanoSmokeOptions(pos.x(), pos.y(), pos.z(), pos.hasPhysics(), lifetime, fade.fadeInTicks(), fade.fadeOutTicks(), color.color(), size, wind.affectedByWind(), wind.windOffsetFactor(), wind.windMovementFactor(), wind.windVerticalFactor(), wind.windSizeFactor())));

    /**
     * The wire layout, in order, is three doubles and a boolean for position, an int lifetime, two
     * fade ints, one packed color int and a double size. Then come a boolean and four doubles for
     * wind. Sender and receiver must agree on this order exactly.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VolcanoSmokeOptions> STREAM_CODEC = StreamCodec.composite(
            VolcanoSmokePosition.STREAM_CODEC, // position codec
            options -> new VolcanoSmokePosition(options.x(), options.y(), options.z(), options.hasPhysics()),
            ByteBufCodecs.INT,
            VolcanoSmokeOptions::baseLifetime,
            VolcanoSmokeFade.STREAM_CODEC,
            options -> new VolcanoSmokeFade(options.fadeInTicks(), options.fadeOutTicks()),
            VolcanoSmokeColor.STREAM_CODEC,
            options -> new VolcanoSmokeColor(options.baseColor()),
            ByteBufCodecs.DOUBLE,
            VolcanoSmokeOptions::startSize,
            VolcanoSmokeWind.STREAM_CODEC,
            options -> new VolcanoSmokeWind(options.affectedByWind(), options.windOffsetFactor(), options.windMovementFactor(), options.windVerticalFactor(), options.windSizeFactor()),

            (pos, lifetime, fade, color, size, wind) -> new VolcanoSmokeOptions(pos.x(), pos.y(), pos.z(), pos.hasPhysics(), lifetime, fade.fadeInTicks(), fade.fadeOutTicks(), color.color(), size, wind.affectedByWind(), wind.windOffsetFactor(), wind.windMovementFactor(), wind.windVerticalFactor(), wind.windSizeFactor())
    );

    /**
     * The game uses the particle type returned here to find this options type's codecs and the
     * provider that builds the particle.
     */
    @Override
    public ParticleType<?> getType() {
        return TFCVParticles.VOLCANO_SMOKE.get();
    }

    /**
     * Holds the position and physics flag between steps: the outer codecs build one from the flat
     * record when encoding and unpack it when decoding.
     */
    public record VolcanoSmokePosition(
            double x, double y, double z, boolean hasPhysics
    ) {
        public static final StreamCodec<RegistryFriendlyByteBuf, VolcanoSmokePosition> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.DOUBLE, VolcanoSmokePosition::x,
                ByteBufCodecs.DOUBLE, VolcanoSmokePosition::y,
                ByteBufCodecs.DOUBLE, VolcanoSmokePosition::z,
                ByteBufCodecs.BOOL, VolcanoSmokePosition::hasPhysics,
                VolcanoSmokePosition::new
        );
        public static final MapCodec<VolcanoSmokePosition> CODEC = RecordCodecBuilder.mapCodec((instance) -> instance.group(
                Codec.DOUBLE.fieldOf("x").forGetter(VolcanoSmokePosition::x),
                Codec.DOUBLE.fieldOf("y").forGetter(VolcanoSmokePosition::y),
                Codec.DOUBLE.fieldOf("z").forGetter(VolcanoSmokePosition::z),
                Codec.BOOL.fieldOf("hasPhysics").forGetter(VolcanoSmokePosition::hasPhysics)
        ).apply(instance, VolcanoSmokePosition::new));
    }

    /**
     * Fade lengths are in ticks. No range check is applied, so negative values decode as given.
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
     * In the particle, affectedByWind gates horizontal drift and size growth, while
     * windVerticalFactor scales the rise speed either way.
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

    /**
     * Both codecs encode the color as the single ARGB int from getRGB, with alpha in the top byte.
     * new Color(rgb, true) reads that byte back, so translucency survives the round trip.
     */
    public record VolcanoSmokeColor(Color color) {
        public static final StreamCodec<RegistryFriendlyByteBuf, VolcanoSmokeColor> STREAM_CODEC = StreamCodec.of(
                (buf, value) -> buf.writeInt(value.color().getRGB()),
                buf -> new VolcanoSmokeColor(new Color(buf.readInt(), true))
        );
        /**
         * In map form the color is a plain signed integer under "color". Any opaque color has its
         * top bit set and is therefore negative.
         */
        public static final MapCodec<VolcanoSmokeColor> CODEC = Codec.INT.xmap(
                rgb -> new VolcanoSmokeColor(new Color(rgb, true)),
                c -> c.color().getRGB()
        ).fieldOf("color");
    }
}
