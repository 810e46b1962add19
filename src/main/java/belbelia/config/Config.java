/*
 * Defines the mod's tunable settings as NeoForge ModConfigSpec values in two holder classes. One
 * holds shared gameplay settings: tremors, minerals, pyroclastics, fire, fluids, and per-rock lava
 * and volcano tuning. The other holds client visuals. Each holder's constructor defines its
 * entries on a builder, and the static block builds the spec only afterwards, so spec and fields
 * always match. Other code reads a setting through its field's get(), which reflects the file once
 * the spec is registered and loaded.
 */
package belbelia.config;

import java.util.Locale;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * COMMON is loaded as a startup config and CLIENT as a client config.
 */
public class Config
{
    /**
     * Holders and specs come in pairs: COMMON's fields belong to COMMON_SPEC, and CLIENT's to
     * CLIENT_SPEC.
     */
    public static final Common COMMON;
    public static final ModConfigSpec COMMON_SPEC;
    public static final Client CLIENT;
    public static final ModConfigSpec CLIENT_SPEC;

    /**
     * Order matters here: constructing the holder first records every define call on the builder,
     * and build() then freezes exactly those entries; a value defined after build would belong to
     * no spec.
     */
    static
    {
        final ModConfigSpec.Builder commonBuilder = new ModConfigSpec.Builder();
        COMMON = new Common(commonBuilder);
        COMMON_SPEC = commonBuilder.build();

        final ModConfigSpec.Builder clientBuilder = new ModConfigSpec.Builder();
        CLIENT = new Client(clientBuilder);
        CLIENT_SPEC = clientBuilder.build();
    }

    /**
     * Each group below is pushed as its own section, so an entry's file path is section plus key,
     * for example tremors.maxTremorIntensity; the per-rock keys are assembled from strings by the
     * helper methods at the end.
     */
    public static class Common
    {
        // Tremors
        public final ModConfigSpec.DoubleValue maxTremorIntensity;
        public final ModConfigSpec.IntValue tremorInnerRadius;
        public final ModConfigSpec.IntValue tremorOuterRadius;
        public final ModConfigSpec.BooleanValue toggleNetherTremor;
        /**
         * At the default 16, anything within 16 blocks of a centre counts as being at it; 0 leaves
         * only the centre itself at distance 0.
         */
        public final ModConfigSpec.IntValue volcanoCenterBuffer;
        public final ModConfigSpec.IntValue tremorChance;
        public final ModConfigSpec.DoubleValue volcanoSmokePlumeSpawnDistance;
        public final ModConfigSpec.BooleanValue toggleBlockCollapse;
        public final ModConfigSpec.IntValue earthquakeCollapseMaxAttempts;

        // Minerals
        public final ModConfigSpec.BooleanValue shouldLavaDepositMinerals;
        public final ModConfigSpec.DoubleValue mineralGenFrequencyLava;
        public final ModConfigSpec.BooleanValue shouldHotSpringsDepositMinerals;
        public final ModConfigSpec.DoubleValue mineralGenFrequencyHotSpring;

        // Pyroclastic bombs and flows
        public final ModConfigSpec.BooleanValue togglePyroclasticBombs;
        public final ModConfigSpec.BooleanValue togglePyroclasticBombsExplode;
        /**
         * Allowed from 0 to 16; the default 4 matches the explosion power of vanilla TNT.
         */
        public final ModConfigSpec.DoubleValue pyroclasticBombExplosionRadius;
        public final ModConfigSpec.BooleanValue togglePyroclasticBombScoria;
        public final ModConfigSpec.BooleanValue togglePyroclasticBombOre;
        public final ModConfigSpec.IntValue pyroclasticBombOreChance;
        public final ModConfigSpec.DoubleValue pyroclasticFlowAshPlacementFactor;
        public final ModConfigSpec.DoubleValue pyroclasticFlowFirePlacementFactor;

        // Fire and charring
        public final ModConfigSpec.IntValue maxFireJumpHorizontal;
        public final ModConfigSpec.IntValue maxFireJumpUp;
        public final ModConfigSpec.IntValue maxFireJumpDown;
        public final ModConfigSpec.IntValue fireCharNearbyBlocksRate;
        public final ModConfigSpec.IntValue rejuvenationLowerBound;
        public final ModConfigSpec.IntValue rejuvenationUpperBound;

        // Fluids
        public final ModConfigSpec.BooleanValue toggleFiniteWater;

        // Rock types
        public final ModConfigSpec.DoubleValue replenishmentFactorFelsic;
        public final ModConfigSpec.DoubleValue replenishmentFactorIntermediate;
        public final ModConfigSpec.DoubleValue replenishmentFactorMafic;
        public final ModConfigSpec.DoubleValue replenishmentFactorMetamorphic;
        public final ModConfigSpec.DoubleValue replenishmentFactorSedimentary;
        public final ModConfigSpec.IntValue slopeDistanceFelsic;
        public final ModConfigSpec.IntValue slopeDistanceIntermediate;
        public final ModConfigSpec.IntValue slopeDistanceMafic;
        public final ModConfigSpec.IntValue slopeDistanceMetamorphic;
        public final ModConfigSpec.IntValue slopeDistanceSedimentary;
        public final ModConfigSpec.IntValue dropOffFelsic;
        public final ModConfigSpec.IntValue dropOffIntermediate;
        public final ModConfigSpec.IntValue dropOffMafic;
        public final ModConfigSpec.IntValue dropOffMetamorphic;
        public final ModConfigSpec.IntValue dropOffSedimentary;
        public final ModConfigSpec.IntValue tickDelayFelsic;
        public final ModConfigSpec.IntValue tickDelayIntermediate;
        public final ModConfigSpec.IntValue tickDelayMafic;
        public final ModConfigSpec.IntValue tickDelayMetamorphic;
        public final ModConfigSpec.IntValue tickDelaySedimentary;
        public final ModConfigSpec.DoubleValue felsicVolcanoIntensityFactor;
        public final ModConfigSpec.DoubleValue intermediateVolcanoIntensityFactor;
        public final ModConfigSpec.DoubleValue maficVolcanoIntensityFactor;
        public final ModConfigSpec.DoubleValue metamorphicVolcanoIntensityFactor;
        public final ModConfigSpec.DoubleValue sedimentaryVolcanoIntensityFactor;

        Common(ModConfigSpec.Builder builder)
        {
            builder.push("tremors");
            // The lower bound is 5.1 rather than 5 so that the span from 5 up to this maximum is
            // never empty, as its description requires.
            maxTremorIntensity = builder.comment("Highest peak intensity a tremor can reach. Geysers scale between 5 and this value, so it must be above 5.")
                .defineInRange("maxTremorIntensity", 10.0, 5.1, 100.0);
            // By these descriptions, the defaults give full strength out to at most 16 blocks and
            // fading over up to 64 more, so a tremor reaches at most 80 blocks.
            tremorInnerRadius = builder.comment("Upper bound, in blocks, of the inner radius where a tremor is at full strength.")
                .defineInRange("tremorInnerRadius", 16, 1, 512);
            tremorOuterRadius = builder.comment("Upper bound, in blocks, of the extra radius over which a tremor fades out.")
                .defineInRange("tremorOuterRadius", 64, 1, 1024);
            toggleNetherTremor = builder.comment("Whether tremors and pyroclastic bombs happen in the Nether.")
                .define("toggleNetherTremor", true);
            volcanoCenterBuffer = builder.comment("Blocks around a volcano centre that count as distance 0.")
                .defineInRange("volcanoCenterBuffer", 16, 0, 256);
            // At the default 1000, and 20 ticks a second, a tremor starts on average once every 50
            // seconds; the minimum of 1 means one every tick.
            tremorChance = builder.comment("A tremor starts with a chance of 1 in this value per tick, spread over the known volcano centres.")
                .defineInRange("tremorChance", 1000, 1, Integer.MAX_VALUE);
            // Measured in blocks, so the default 512 is 32 chunks.
            volcanoSmokePlumeSpawnDistance = builder.comment("Players within this many blocks are sent eruption smoke and plume particles.")
                .defineInRange("volcanoSmokePlumeSpawnDistance", 512.0, 0.0, 4096.0);
            toggleBlockCollapse = builder.comment("Whether strong tremors make the ground collapse.")
                .define("toggleBlockCollapse", true);
            // Zero is allowed and, by its description, turns collapses off even while
            // toggleBlockCollapse is true.
            earthquakeCollapseMaxAttempts = builder.comment("Collapse attempts per tremor at maximum intensity. 0 disables collapses.")
                .defineInRange("earthquakeCollapseMaxAttempts", 20, 0, 1000);
            builder.pop();

            builder.push("minerals");
            shouldLavaDepositMinerals = builder.comment("Whether natural lava near an active volcano deposits mineral sheets.")
                .define("shouldLavaDepositMinerals", true);
            // A probability, not a count: 0.05 means about one attempt in 20 random ticks, and the
            // hot spring value below works the same way.
            mineralGenFrequencyLava = builder.comment("Chance per random tick that natural lava tries to deposit a mineral sheet.")
                .defineInRange("mineralGenFrequencyLava", 0.05, 0.0, 1.0);
            shouldHotSpringsDepositMinerals = builder.comment("Whether natural hot springs deposit mineral sheets.")
                .define("shouldHotSpringsDepositMinerals", true);
            mineralGenFrequencyHotSpring = builder.comment("Chance per random tick that a hot spring tries to deposit a mineral sheet.")
                .defineInRange("mineralGenFrequencyHotSpring", 0.05, 0.0, 1.0);
            builder.pop();

            builder.push("pyroclastics");
            togglePyroclasticBombs = builder.comment("Whether volcanoes and lava reactions throw pyroclastic bombs.")
                .define("togglePyroclasticBombs", true);
            // By its description, bombs still explode when this is off but leave blocks intact.
            togglePyroclasticBombsExplode = builder.comment("Whether pyroclastic bomb explosions destroy blocks.")
                .define("togglePyroclasticBombsExplode", true);
            pyroclasticBombExplosionRadius = builder.comment("Explosion radius of a pyroclastic bomb.")
                .defineInRange("pyroclasticBombExplosionRadius", 4.0, 0.0, 16.0);
            togglePyroclasticBombScoria = builder.comment("Whether bombs that land far from their vent leave scoria.")
                .define("togglePyroclasticBombScoria", true);
            togglePyroclasticBombOre = builder.comment("Whether bombs can leave ore behind.")
                .define("togglePyroclasticBombOre", true);
            // At the default 10, about one landed bomb in ten leaves ore; the minimum of 1 makes
            // every landed bomb do so while the ore toggle is on.
            pyroclasticBombOreChance = builder.comment("A landed bomb leaves ore with a chance of 1 in this value.")
                .defineInRange("pyroclasticBombOreChance", 10, 1, 10000);
            pyroclasticFlowAshPlacementFactor = builder.comment("How much volcanic ash pyroclastic flows leave behind. 0 disables ash.")
                .defineInRange("pyroclasticFlowAshPlacementFactor", 0.05, 0.0, 1.0);
            pyroclasticFlowFirePlacementFactor = builder.comment("How much fire pyroclastic flows start. 0 disables fire.")
                .defineInRange("pyroclasticFlowFirePlacementFactor", 0.05, 0.0, 1.0);
            builder.pop();

            builder.push("fire");
            // With the defaults, fire jumps 2 blocks sideways and 1 up or down, and its outer
            // reach doubles these to 4 and 2.
            maxFireJumpHorizontal = builder.comment("Blocks fire can jump sideways. The outer reach is twice this.")
                .defineInRange("maxFireJumpHorizontal", 2, 0, 8);
            maxFireJumpUp = builder.comment("Blocks fire can jump upwards. The outer reach is twice this.")
                .defineInRange("maxFireJumpUp", 1, 0, 8);
            maxFireJumpDown = builder.comment("Blocks fire can jump downwards. The outer reach is twice this.")
                .defineInRange("maxFireJumpDown", 1, 0, 8);
            fireCharNearbyBlocksRate = builder.comment("Fire chars nearby blocks on ticks divisible by a random number below this value.")
                .defineInRange("fireCharNearbyBlocksRate", 10, 1, 1000);
            // The defaults restore one char level every 100 to 400 ticks, that is 5 to 20 seconds.
            rejuvenationLowerBound = builder.comment("Lower bound, in ticks, of the interval at which charred blocks recover one level.")
                .defineInRange("rejuvenationLowerBound", 100, 1, 1000000);
            rejuvenationUpperBound = builder.comment("Upper bound, in ticks, of the interval at which charred blocks recover one level.")
                .defineInRange("rejuvenationUpperBound", 400, 1, 1000000);
            builder.pop();

            builder.push("fluids");
            // Off by default, so tagged fluids keep their usual flow unless this is turned on.
            toggleFiniteWater = builder.comment("Whether fluids in the belbelia:finite_fluids tag flow as finite fluids.")
                .define("toggleFiniteWater", false);
            builder.pop();

            // Five settings per rock kind, each in the order felsic, intermediate, mafic,
            // metamorphic, sedimentary; every helper combines the rock name with a fixed key part.
            builder.push("rocks");
            replenishmentFactorFelsic = replenishmentFactor(builder, "Felsic");
            replenishmentFactorIntermediate = replenishmentFactor(builder, "Intermediate");
            replenishmentFactorMafic = replenishmentFactor(builder, "Mafic");
            replenishmentFactorMetamorphic = replenishmentFactor(builder, "Metamorphic");
            replenishmentFactorSedimentary = replenishmentFactor(builder, "Sedimentary");
            slopeDistanceFelsic = slopeDistance(builder, "Felsic");
            slopeDistanceIntermediate = slopeDistance(builder, "Intermediate");
            slopeDistanceMafic = slopeDistance(builder, "Mafic");
            slopeDistanceMetamorphic = slopeDistance(builder, "Metamorphic");
            slopeDistanceSedimentary = slopeDistance(builder, "Sedimentary");
            dropOffFelsic = dropOff(builder, "Felsic");
            dropOffIntermediate = dropOff(builder, "Intermediate");
            dropOffMafic = dropOff(builder, "Mafic");
            dropOffMetamorphic = dropOff(builder, "Metamorphic");
            dropOffSedimentary = dropOff(builder, "Sedimentary");
            tickDelayFelsic = tickDelay(builder, "Felsic");
            tickDelayIntermediate = tickDelay(builder, "Intermediate");
            tickDelayMafic = tickDelay(builder, "Mafic");
            tickDelayMetamorphic = tickDelay(builder, "Metamorphic");
            tickDelaySedimentary = tickDelay(builder, "Sedimentary");
            // These calls pass lower-case names because intensityFactor puts the rock first in the
            // key, giving felsicVolcanoIntensityFactor, while the other helpers put it last, as in
            // replenishmentFactorFelsic.
            felsicVolcanoIntensityFactor = intensityFactor(builder, "felsic");
            intermediateVolcanoIntensityFactor = intensityFactor(builder, "intermediate");
            maficVolcanoIntensityFactor = intensityFactor(builder, "mafic");
            metamorphicVolcanoIntensityFactor = intensityFactor(builder, "metamorphic");
            sedimentaryVolcanoIntensityFactor = intensityFactor(builder, "sedimentary");
            builder.pop();
        }

        /**
         * The default 1.0 leaves the rate unchanged; the range runs from 0 up to ten times the
         * rate.
         */
        private static ModConfigSpec.DoubleValue replenishmentFactor(ModConfigSpec.Builder builder, String rock)
        {
            // Locale.ROOT keeps the lower-casing independent of the system language, so the text
            // reads the same everywhere, while the key keeps the capitalised name.
            return builder.comment("Multiplier on how fast minerals replenish over " + rock.toLowerCase(Locale.ROOT) + " rock.")
                .defineInRange("replenishmentFactor" + rock, 1.0, 0.0, 10.0);
        }

        private static ModConfigSpec.IntValue slopeDistance(ModConfigSpec.Builder builder, String rock)
        {
            // The default 2 matches the vanilla value named in the text; the range 1 to 8 caps how
            // far the search may look.
            return builder.comment("How far lava over " + rock.toLowerCase(Locale.ROOT) + " rock looks for a slope (vanilla lava: 2).")
                .defineInRange("slopeDistance" + rock, 2, 1, 8);
        }

        private static ModConfigSpec.IntValue dropOff(ModConfigSpec.Builder builder, String rock)
        {
            // The default 2 matches vanilla; 7 is the most a single block of flow may lose here.
            return builder.comment("How much lava over " + rock.toLowerCase(Locale.ROOT) + " rock loses per block it flows (vanilla lava: 2).")
                .defineInRange("dropOff" + rock, 2, 1, 7);
        }

        private static ModConfigSpec.IntValue tickDelay(ModConfigSpec.Builder builder, String rock)
        {
            // The default 30 ticks is 1.5 seconds, and the maximum 1200 ticks is a full minute
            // between spread steps.
            return builder.comment("Ticks between spread steps of lava over " + rock.toLowerCase(Locale.ROOT) + " rock (vanilla lava: 30).")
                .defineInRange("tickDelay" + rock, 30, 1, 1200);
        }

        private static ModConfigSpec.DoubleValue intensityFactor(ModConfigSpec.Builder builder, String rock)
        {
            // Unlike the other helpers, this one puts the rock name into the text unchanged, which
            // is why its callers pass it lower-case.
            return builder.comment("Multiplier on volcanic activity over " + rock + " rock.")
                .defineInRange(rock + "VolcanoIntensityFactor", 1.0, 0.0, 10.0);
        }
    }

    public static class Client
    {
        public final ModConfigSpec.BooleanValue enableScreenShake;
        public final ModConfigSpec.BooleanValue enableBurnTint;
        public final ModConfigSpec.BooleanValue enableAlphaForParticles;
        public final ModConfigSpec.IntValue cloudAltitude;
        public final ModConfigSpec.IntValue volcanoSmokePlumeRenderDistance;
        public final ModConfigSpec.BooleanValue showVolcanoParticles;
        public final ModConfigSpec.DoubleValue volcanoSmokeCount;
        public final ModConfigSpec.BooleanValue showSmokeTrailParticles;
        public final ModConfigSpec.DoubleValue smokeTrailCount;
        public final ModConfigSpec.BooleanValue showPyroclasticFlowParticles;
        public final ModConfigSpec.DoubleValue pyroclasticFlowCount;
        public final ModConfigSpec.BooleanValue showGeyserTrailParticles;
        public final ModConfigSpec.DoubleValue geyserTrailCount;

        /**
         * No section is pushed here, so these keys sit at the top level of the client file, for
         * example enableScreenShake.
         */
        Client(ModConfigSpec.Builder builder)
        {
            enableScreenShake = builder.comment("Whether tremors shake the camera.")
                .define("enableScreenShake", true);
            enableBurnTint = builder.comment("Whether charred blocks are tinted and smoulder.")
                .define("enableBurnTint", true);
            enableAlphaForParticles = builder.comment("Whether volcano smoke fades in and out. When off it is drawn opaque.")
                .define("enableAlphaForParticles", true);
            cloudAltitude = builder.comment("Height at which volcano smoke stops rising.")
                .defineInRange("cloudAltitude", 192, -64, 1024);
            // It has the same default, 512 blocks, as the common volcanoSmokePlumeSpawnDistance
            // that limits which players are sent these particles; the client draws only within its
            // own limit.
            volcanoSmokePlumeRenderDistance = builder.comment("Distance in blocks within which volcano smoke and plumes are drawn.")
                .defineInRange("volcanoSmokePlumeRenderDistance", 512, 0, 4096);

            // Each particle kind has a show toggle and a fraction: 0.5 keeps about half the smoke,
            // and 0 keeps none even while the toggle is on.
            showVolcanoParticles = builder.comment("Whether volcano smoke and plume particles are shown.")
                .define("showVolcanoParticles", true);
            volcanoSmokeCount = builder.comment("Fraction of volcano smoke particles that are kept.")
                .defineInRange("volcanoSmokeCount", 0.5, 0.0, 1.0);
            showSmokeTrailParticles = builder.comment("Whether pyroclastic bomb smoke trails are shown.")
                .define("showSmokeTrailParticles", true);
            // Smoke trails default to a quarter kept, the sparsest default among the particle
            // fractions.
            smokeTrailCount = builder.comment("Fraction of smoke trail particles that are kept.")
                .defineInRange("smokeTrailCount", 0.25, 0.0, 1.0);
            showPyroclasticFlowParticles = builder.comment("Whether pyroclastic flow particles are shown.")
                .define("showPyroclasticFlowParticles", true);
            // Flow and geyser particles default to 1.0, which keeps every particle.
            pyroclasticFlowCount = builder.comment("Fraction of pyroclastic flow particles that are kept.")
                .defineInRange("pyroclasticFlowCount", 1.0, 0.0, 1.0);
            showGeyserTrailParticles = builder.comment("Whether lava geyser trail particles are shown.")
                .define("showGeyserTrailParticles", true);
            geyserTrailCount = builder.comment("Fraction of geyser trail particles that are kept.")
                .defineInRange("geyserTrailCount", 1.0, 0.0, 1.0);
        }
    }
}
