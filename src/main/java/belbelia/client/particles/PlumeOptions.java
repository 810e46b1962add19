/*
 * Carries every setting of a volcano plume particle: position, velocity with tremor strength,
 * lifetime with fade-in and fade-out ticks, base colour, start size and wind response. It
 * serialises these both as a map for data use and as bytes for network sync. The seventeen
 * components are grouped into five nested records plus the size field, each with its own pair of
 * codecs. The outer codecs split an instance into those groups when writing and rebuild it from
 * them when reading, so any new component must be added to a group and to both outer codecs.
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
 * Options for the volcano plume particle.
 */
public record PlumeOptions(
        double x,
        double y,
        double z,
        double xd,
        double yd,
        double zd,
        double tremorIntensity,
        int lifetime,
        int fadeInTicks,
        int fadeOutTicks,
        Color baseColor,
        double startSize,
        boolean affectedByWind,
        double offsetFactor,
        double movementFactor,
        double verticalFactor,
        double sizeFactor
) implements ParticleOptions {
    /**
     * Every group codec is a map codec, so all keys land flat in one object: x, y, z, xd, yd, zd,
     * tremorIntensity, lifetime, fadeInTicks, fadeOutTicks, color, size, affectedByWind,
     * offsetFactor, movementFactor, verticalFactor and sizeFactor. Grouping keeps the builder at
     * six entries, whereas seventeen flat fields would exceed the sixteen that
     * RecordCodecBuilder.group accepts.
     */
    public static final MapCodec<PlumeOptions> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Position.CODEC.forGetter(o -> new Position(o.x, o.y, o.z)),
            Direction.CODEC.forGetter(o -> new Direction(o.xd, o.yd, o.zd, o.tremorIntensity)),
            Lifetime.CODEC.forGetter(o -> new Lifetime(o.lifetime, o.fadeInTicks, o.fadeOutTicks)),
            ParticleColor.CODEC.forGetter(o -> new ParticleColor(o.baseColor)),
            Codec.DOUBLE.fieldOf("size").forGetter(PlumeOptions::startSize),
            Wind.CODEC.forGetter(o -> new Wind(o.affectedByWind, o.offsetFactor, o.movementFactor, o.verticalFactor, o.sizeFactor))
    ).apply(instance, ((position, direction, lifetime, color, size, wind) -> new PlumeOptions(
            position.x, position.y, position.z,
            direction.xd(), direction.yd(), direction.zd(), direction.tremorIntensity(),
            lifetime.lifetime(), lifetime.fadeInTicks(), lifetime.fadeOutTicks(),
            color.color(),
            size,
            wind.affectedByWind, wind.windOffsetFactor, wind.windMovementFactor, wind.windVerticalFactor, wind.windSizeFactor
    ))));

    /**
     * Bytes go out in group order: 24 for position, 32 for direction and tremor, 12 for the
     * lifetime ints, 4 for colour, 8 for size and 33 for wind, 113 in all. Writer and reader share
     * this composite, so reordering a pair changes the wire format for both.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlumeOptions> STREAM_CODEC = StreamCodec.composite(
            Position.STREAM_CODEC,
            o -> new Position(o.x, o.y, o.z),
            Direction.STREAM_CODEC,
            o -> new Direction(o.xd, o.yd, o.zd, o.tremorIntensity),
            Lifetime.STREAM_CODEC,
            o -> new Lifetime(o.lifetime, o.fadeInTicks, o.fadeOutTicks),
            ParticleColor.STREAM_CODEC,
            o -> new ParticleColor(o.baseColor),
            ByteBufCodecs.DOUBLE,
            PlumeOptions::startSize,
            Wind.STREAM_CODEC,
            o -> new Wind(o.affectedByWind, o.offsetFactor, o.movementFactor, o.verticalFactor, o.sizeFactor),
            (position, direction, lifetime, color, size, wind) -> new PlumeOptions(
                    position.x, position.y, position.z,
                    direction.xd(), direction.yd(), direction.zd(), direction.tremorIntensity(),
                    lifetime.lifetime(), lifetime.fadeInTicks(), lifetime.fadeOutTicks(),
                    color.color(),
                    size,
                    wind.affectedByWind, wind.windOffsetFactor, wind.windMovementFactor, wind.windVerticalFactor, wind.windSizeFactor
            )
    );

    /**
     * Returns the registered volcano plume type, which decides which particle these options
     * create.
     */
    @Override
    public ParticleType<?> getType() {
        return TFCVParticles.VOLCANO_PLUME.get();
    }

    // Field groups encoded as separate records
    public record Position(double x, double y, double z) {
        /**
         * Each coordinate takes eight bytes, written x, y, z in that order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Position> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.DOUBLE,
                Position::x,
                ByteBufCodecs.DOUBLE,
                Position::y,
                ByteBufCodecs.DOUBLE,
                Position::z,
                Position::new
        );

        public static final MapCodec<Position> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.DOUBLE.fieldOf("x").forGetter(Position::x),
                Codec.DOUBLE.fieldOf("y").forGetter(Position::y),
                Codec.DOUBLE.fieldOf("z").forGetter(Position::z)
        ).apply(instance, Position::new));
    }

    /**
     * Groups the velocity components with tremorIntensity; the map keys match the component names.
     */
    public record Direction(double xd, double yd, double zd, double tremorIntensity) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Direction> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.DOUBLE,
                Direction::xd,
                ByteBufCodecs.DOUBLE,
                Direction::yd,
                ByteBufCodecs.DOUBLE,
                Direction::zd,
                ByteBufCodecs.DOUBLE,
                Direction::tremorIntensity,
                Direction::new
        );

        public static final MapCodec<Direction> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.DOUBLE.fieldOf("xd").forGetter(Direction::xd),
                Codec.DOUBLE.fieldOf("yd").forGetter(Direction::yd),
                Codec.DOUBLE.fieldOf("zd").forGetter(Direction::zd),
                Codec.DOUBLE.fieldOf("tremorIntensity").forGetter(Direction::tremorIntensity)
        ).apply(instance, Direction::new));
    }

    public record Lifetime(int lifetime, int fadeInTicks, int fadeOutTicks) {
        /**
         * Each tick count is written as a fixed four-byte int, in the order lifetime, fadeInTicks,
         * fadeOutTicks.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Lifetime> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.INT,
                Lifetime::lifetime,
                ByteBufCodecs.INT,
                Lifetime::fadeInTicks,
                ByteBufCodecs.INT,
                Lifetime::fadeOutTicks,
                Lifetime::new
        );

        public static final MapCodec<Lifetime> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.INT.fieldOf("lifetime").forGetter(Lifetime::lifetime),
                Codec.INT.fieldOf("fadeInTicks").forGetter(Lifetime::fadeInTicks),
                Codec.INT.fieldOf("fadeOutTicks").forGetter(Lifetime::fadeOutTicks)
        ).apply(instance, Lifetime::new));
    }

    public record Wind(
            boolean affectedByWind,
            double windOffsetFactor,
            double windMovementFactor,
            double windVerticalFactor,
            double windSizeFactor
    ) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Wind> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL,
                Wind::affectedByWind,
                ByteBufCodecs.DOUBLE,
                Wind::windOffsetFactor,
                ByteBufCodecs.DOUBLE,
                Wind::windMovementFactor,
                ByteBufCodecs.DOUBLE,
                Wind::windVerticalFactor,
                ByteBufCodecs.DOUBLE,
                Wind::windSizeFactor,
                Wind::new
        );

        /**
         * The map keys drop the wind prefix of the component names, so data uses offsetFactor
         * while code reads windOffsetFactor. Renaming either side changes the data format.
         */
        public static final MapCodec<Wind> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Codec.BOOL.fieldOf("affectedByWind").forGetter(Wind::affectedByWind),
                Codec.DOUBLE.fieldOf("offsetFactor").forGetter(Wind::windOffsetFactor),
                Codec.DOUBLE.fieldOf("movementFactor").forGetter(Wind::windMovementFactor),
                Codec.DOUBLE.fieldOf("verticalFactor").forGetter(Wind::windVerticalFactor),
                Codec.DOUBLE.fieldOf("sizeFactor").forGetter(Wind::windSizeFactor)
        ).apply(instance, Wind::new));
    }

    // Particle color, encoded as ARGB int
    public record ParticleColor(Color color) {
        /**
         * Colour is sent as one int from getRGB, which packs alpha into the top byte. It is read
         * back with hasalpha set to true so that byte is kept; for example, 0x80FF0000 round-trips
         * as red with alpha 128, and without the flag the alpha would be forced to 255.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ParticleColor> STREAM_CODEC = StreamCodec.of(
                ((buf, value) -> buf.writeInt(value.color.getRGB())),
                (buf -> new ParticleColor(new Color(buf.readInt(), true)))
        );

        /**
         * Uses the same ARGB int as the stream codec, stored under the single key color, so data
         * gives the colour as a signed int. For example, opaque green is 0xFF00FF00, written as
         * -16711936.
         */
        public static final MapCodec<ParticleColor> CODEC = Codec.INT.xmap(
                rgb -> new ParticleColor(new Color(rgb, true)),
                c -> c.color.getRGB()
        ).fieldOf("color");
    }
}
