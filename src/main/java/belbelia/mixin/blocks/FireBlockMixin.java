/*
 * Reworks fire on FireBlock so that burning depends on a per-block CHARRED level, and adds a
 * FIRE_AGE state property that drives smoke particles on the client. During a server tick,
 * captureBefore records the block under the fire at HEAD. The TAIL hooks then run a randomized
 * long-range spread over a shell outside the configured jump box and now and then char nearby
 * blocks. At RETURN, afterFireTick compares against the captured state to pick how strongly to
 * suppress the surrounding 3×3 chunks. The checkBurnOut, canCatchFire, ignite-odds and
 * second-setBlock hooks together decide whether a charrable block ignites, chars further, burns
 * away, or has its fire moved into an open neighbouring slot.
 */
package belbelia.mixin.blocks;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import java.awt.Color;
import java.lang.reflect.Method;

import net.dries007.tfc.common.TFCTags;
import net.dries007.tfc.util.Helpers;
import net.dries007.tfc.util.tracker.WorldTracker;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.fml.ModList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import belbelia.client.particles.SmokeTrailOptions;
import belbelia.common.blocks.TFCVBlockStateProperties;
import belbelia.config.Config;
import belbelia.mixin.accessor.FireBlockAccessor;
import belbelia.util.TFCVHelpers;
import belbelia.util.TreeHelpers;
import belbelia.util.WorldTrackerExt;

@Mixin(value = FireBlock.class, priority = 0)
public abstract class FireBlockMixin extends Block {
    @Unique
    private final Long2LongMap lastCharTick = new Long2LongOpenHashMap();
    /**
     * Dark grey, fully opaque colour shared by every smoke particle that animateTick spawns.
     */
    @Unique
    private final Color smokeColor = new Color(0.2f, 0.2f, 0.2F, 1F);
    /**
     * Written by captureBefore at the head of each tick and read by afterFireTick at its return.
     * It lives on the block instance rather than per position, so the two hooks must run as a pair
     * within the same tick call. afterFireTick dereferences it, so it must have been set first.
     */
    @Unique
    private BlockState beforeState;

    /**
     * True when the state is in the vanilla dirt tag or in the TFC farmland, grass, dirt or clay
     * tags. Soil is never burnt away by checkBurnOut, can be forced to catch fire by canCatchFire,
     * takes its ignite odds from TFCVHelpers.getFireSpread, and has fire relocated next to it by
     * wrap$setBlock.
     */
    @Unique
    private static boolean isSoil(final BlockState state) {
        return Helpers.isBlock(state, BlockTags.DIRT)
            || Helpers.isBlock(state, TFCTags.Blocks.FARMLANDS)
            || Helpers.isBlock(state, TFCTags.Blocks.GRASS)
            || Helpers.isBlock(state, TFCTags.Blocks.DIRT)
            || Helpers.isBlock(state, TFCTags.Blocks.CLAYS);
    }

    /**
     * Present only so the class compiles as a subclass of Block; Mixin merges the injected members
     * into FireBlock rather than constructing this class.
     */
    public FireBlockMixin(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Inject(method = "createBlockStateDefinition", at = @At("TAIL"))
    protected void inject$createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder,
                                                     CallbackInfo ci)
    {
        // Adds FIRE_AGE alongside the vanilla properties; without it, the states built for
        // FireBlock would not carry the value that inject$init sets and animateTick reads.
        builder.add(TFCVBlockStateProperties.FIRE_AGE);
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void inject$init(CallbackInfo ci) {
        // Runs after the constructor so that FIRE_AGE starts at 0 in the default state;
        // trySetValue leaves the state unchanged instead of throwing if the property is absent.
        registerDefaultState(defaultBlockState()
            .trySetValue(TFCVBlockStateProperties.FIRE_AGE, 0));
    }

    @Inject(
        method = "tick",
        at = @At("TAIL")
    )
    private void inject$outerSpread(BlockState state, ServerLevel level, BlockPos pos, RandomSource random, CallbackInfo ci) {
        // Either failed check ends the extra spreading pass before any burn-out or ignition roll.
        if (!level.getGameRules().getBoolean(GameRules.RULE_DOFIRETICK)) return;
        if (!state.canSurvive(level, pos)) return;

        var below = level.getBlockState(pos.below());
        // Fire resting on a fire source ignores the rain check below, so it keeps spreading in
        // rain.
        var isFireSource = below.isFireSource(level, pos.below(), Direction.UP);
        int age = state.getValue(FireBlock.AGE);

        // Skip spreading under the same rain check vanilla uses to put fire out
        var fireBlockAccessor = (FireBlockAccessor) this;
        // Example: age 5 gives 0.2 + 0.15 = 0.35, so a fire near rain skips the whole extra pass
        // on 35 percent of ticks.
        if(!isFireSource && level.isRaining() && fireBlockAccessor.invoke$isNearRain(level, pos) && random.nextFloat() < 0.2f + age * 0.03f) {
            return;
        }

        // In increased-burnout biomes every burn-out chance below drops by 50 (300 to 250
        // sideways, 250 to 200 vertically), and ignition chances in the shell are halved further
        // down.
        boolean increasedBurnout = level.getBiome(pos).is(BiomeTags.INCREASED_FIRE_BURNOUT);
        int burnoutOffset = increasedBurnout ? -50 : 0;
        // Gives each face neighbour a burn-out roll through the injected checkBurnOut. The chance
        // argument only matters for blocks that hook hands back to the original method, since its
        // charred and leaf/replaceable branches never read it.
        fireBlockAccessor.invoke$checkBurnOut(level, pos.east(),  300 + burnoutOffset, random, age, Direction.WEST);
        fireBlockAccessor.invoke$checkBurnOut(level, pos.west(),  300 + burnoutOffset, random, age, Direction.EAST);
        fireBlockAccessor.invoke$checkBurnOut(level, pos.below(), 250 + burnoutOffset, random, age, Direction.UP);
        fireBlockAccessor.invoke$checkBurnOut(level, pos.above(), 250 + burnoutOffset, random, age, Direction.DOWN);
        fireBlockAccessor.invoke$checkBurnOut(level, pos.north(), 300 + burnoutOffset, random, age, Direction.SOUTH);
        fireBlockAccessor.invoke$checkBurnOut(level, pos.south(), 300 + burnoutOffset, random, age, Direction.NORTH);

        // Inner jump limits are read fresh from config on every tick.
        int innerHoriz = Config.COMMON.maxFireJumpHorizontal.get();
        int innerUp = Config.COMMON.maxFireJumpUp.get();
        int innerDown = Config.COMMON.maxFireJumpDown.get();

        final int OUTER_MULTIPLIER = 2;
        // The outer box is twice the inner one but always at least one block larger; for example,
        // innerHoriz 3 gives max(4, 6) = 6, and innerHoriz 0 gives max(1, 0) = 1.
        int outerHoriz = Math.max(innerHoriz + 1, innerHoriz * OUTER_MULTIPLIER);
        int outerUp = Math.max(innerUp + 1, innerUp * OUTER_MULTIPLIER);
        int outerDown = Math.max(innerDown + 1, innerDown * OUTER_MULTIPLIER);

        if (outerHoriz <= innerHoriz && outerUp <= innerUp && outerDown <= innerDown) {
            return;
        }

        final int LINEAR_PENALTY_OUTER = 8;

        // Precomputed tables from TFCVHelpers; each is used only when it is large enough for the
        // current radii, otherwise the formulas in the fallback branches apply.
        int[] penaltyByDistance = TFCVHelpers.PENALTY_BY_DISTANCE;
        int penaltyMaxDistance = TFCVHelpers.PENALTY_MAX_DISTANCE;
        int[] verticalCostByDy = TFCVHelpers.VERTICAL_COST_BY_DY;

        // One mutable position is reused for every candidate, so its value changes on each
        // iteration and is only valid until the next offset is set.
        BlockPos.MutableBlockPos mpos = new BlockPos.MutableBlockPos();

        // Block counts of both boxes. For inner radii of 2 horizontal, 1 up and 1 down, the inner
        // box holds 5×3×5 = 75 positions and the outer one (4, 2, 2) holds 9×5×9 = 405, leaving
        // 330 shell candidates.
        int innerVolume = (2 * innerHoriz + 1) * (innerUp + innerDown + 1) * (2 * innerHoriz + 1);
        int outerVolume = (2 * outerHoriz + 1) * (outerUp + outerDown + 1) * (2 * outerHoriz + 1);
        int totalCandidates = Math.max(0, outerVolume - innerVolume);

        if (totalCandidates <= 0) {
            return;
        }

        // Samples one eighth of the shell, clamped to 32..512. With 330 candidates that is max(32,
        // 41) = 41, and since 330 > 41 the random sampling branch runs. Only shells of 32 or fewer
        // positions are walked exhaustively.
        int sampleCount = Math.max(32, totalCandidates / 8);
        sampleCount = Math.min(sampleCount, 512);
        if (totalCandidates <= sampleCount) {
            for (int dx = -outerHoriz; dx <= outerHoriz; dx++) {
                int absDx = Math.abs(dx);
                for (int dz = -outerHoriz; dz <= outerHoriz; dz++) {
                    int absDz = Math.abs(dz);
                    int horizDist = Math.max(absDx, absDz);
                    for (int dy = -outerDown; dy <= outerUp; dy++) {
                        if (dx == 0 && dy == 0 && dz == 0) continue;
                        // Positions inside the inner box are skipped, so this pass only considers
                        // the shell between the inner and outer boxes.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) <= innerHoriz && dy <= innerUp && dy >= -innerDown) continue;
                        if (horizDist > outerHoriz || dy > outerUp || dy < -outerDown) continue;

                        // Distance is the horizontal Chebyshev distance plus the vertical offset,
                        // so the offset (3, 2, 1) counts as 3 + 2 = 5.
                        int distance = horizDist + Math.abs(dy);
                        mpos.setWithOffset(pos, dx, dy, dz);
                        int baseOdds = fireBlockAccessor.invoke$getIgniteOddsAtPos(level, mpos);
                        if (baseOdds <= 0) continue;

                        int roll;
                        // The roll is the die size for the ignition test. The vertical table is
                        // indexed from the lowest offset, so dy = -outerDown reads entry 0.
                        // Without the table, each block of height above 1 adds 100: dy = 3 gives
                        // 100 + 200 = 300, making high jumps rarer.
                        if (verticalCostByDy != null && verticalCostByDy.length >= (outerUp + outerDown + 1)) {
                            int idx = dy + outerDown;
                            roll = (idx >= 0 && idx < verticalCostByDy.length) ? verticalCostByDy[idx] : 100;
                        } else {
                            roll = 100;
                            if (dy > 1) {
                                roll += (dy - 1) * 100;
                            }
                        }

                        // Example: odds 60 on Normal difficulty (id 2) give 60 + 40 + 14 = 114;
                        // integer division by age 0 + 30 gives 3, and halving in increased-burnout
                        // biomes gives 1.
                        int igniteChance = baseOdds + 40 + level.getDifficulty().getId() * 7;
                        igniteChance /= (age + 30);
                        if (increasedBurnout) {
                            igniteChance /= 2;
                        }

                        int effectiveDistance = Math.max(0, distance - 1);

                        // exponential decay factor based on overall outer radius (smooth falloff)
                        int maxRadius = Math.max(outerHoriz, Math.max(outerUp, outerDown));
                        if (maxRadius <= 0) maxRadius = 1;
                        // Exponential falloff over a third of the largest outer radius. With
                        // maxRadius 6 the scale is 2, so distance 4 gives exp(-2) ≈ 0.135.
                        double falloffScale = Math.exp(-distance / Math.max(1.0, maxRadius / 3.0));

                        // multiply the centre strength (scaled by configured innerHoriz)
                        double centreBoost = 1.0 + (innerHoriz / 6.0) * falloffScale; // tweak denominator to tune
                        // The boost grows with the configured inner radius and shrinks with
                        // distance: innerHoriz 3 and falloff 0.135 give 1 + 0.5 × 0.135 ≈ 1.07, so
                        // a chance of 3 rounds back to 3.
                        int boostedBase = (int) Math.round(igniteChance * centreBoost);

                        // strong penalty so most outer positions fail
                        int requiredMaxDistance = outerHoriz + Math.max(outerUp, outerDown);
                        int penalty;
                        // The table penalty applies only when the table covers the largest
                        // reachable distance and this index. Otherwise the penalty is 8 per block
                        // past the first, softened by up to 75 percent near the centre. Continuing
                        // the example, effectiveDistance 3 gives 8 × 3 × (1 − 0.101) ≈ 21.6,
                        // rounded to 22, which wipes out the boosted chance of 3.
                        if (penaltyByDistance == null || penaltyMaxDistance < requiredMaxDistance || effectiveDistance >= penaltyByDistance.length) {
                            double closenessReduction = 0.75 * falloffScale; // near centre reduce penalty
                            double rawPenalty = (double) LINEAR_PENALTY_OUTER * effectiveDistance * (1.0 - closenessReduction);
                            penalty = Math.max(0, (int) Math.round(rawPenalty));
                        } else {
                            penalty = penaltyByDistance[effectiveDistance];
                        }

                        igniteChance = Math.max(0, boostedBase - penalty);

                        // nextInt(roll) <= igniteChance succeeds with probability (igniteChance +
                        // 1) / roll; for example, 5 against a roll of 100 gives 6 percent.
                        if (igniteChance > 0 && random.nextInt(roll) <= igniteChance) {
                            // Rain is checked again at the target, so a roll can succeed yet place
                            // nothing there.
                            if (!level.isRaining() || !fireBlockAccessor.invoke$isNearRain(level, mpos)) {
                                // nextInt(5) / 4 is 1 only when the draw is 4, so the new fire is
                                // one age older than its source one time in five, capped at 15.
                                int newAge = Math.min(15, age + random.nextInt(5) / 4);
                                // UPDATE_ALL sends a block update and syncs the change to clients.
                                level.setBlock(mpos, fireBlockAccessor.invoke$getStateWithAge(level, mpos, newAge), Block.UPDATE_ALL);
                            }
                        }
                    }
                }
            }
        } else {
            // Sample approach
            for (int s = 0; s < sampleCount; s++) {
                // Offsets are drawn uniformly with replacement from the whole outer box, so one
                // tick may test a position twice. Draws that land on the centre or in the inner
                // box are discarded without a replacement draw, so at most sampleCount positions
                // are scored.
                int dx = random.nextInt((2 * outerHoriz) + 1) - outerHoriz;
                int dz = random.nextInt((2 * outerHoriz) + 1) - outerHoriz;
                int dy = random.nextInt((outerUp + outerDown) + 1) - outerDown;

                if (dx == 0 && dy == 0 && dz == 0) continue;
                // require sample be outside inner cuboid volume only
                int absDx = Math.abs(dx), absDz = Math.abs(dz);
                if (Math.max(absDx, absDz) <= innerHoriz && dy <= innerUp && dy >= -innerDown) continue;

                int horizDist = Math.max(absDx, absDz);
                if (horizDist > outerHoriz || dy > outerUp || dy < -outerDown) continue;

                int distance = horizDist + Math.abs(dy);
                mpos.setWithOffset(pos, dx, dy, dz);
                int baseOdds = fireBlockAccessor.invoke$getIgniteOddsAtPos(level, mpos);
                if (baseOdds <= 0) continue;

                int roll;
                if (verticalCostByDy != null && verticalCostByDy.length >= (outerUp + outerDown + 1)) {
                    int idx = dy + outerDown;
                    roll = (idx >= 0 && idx < verticalCostByDy.length) ? verticalCostByDy[idx] : 100;
                } else {
                    roll = 100;
                    if (dy > 1) {
                        roll += (dy - 1) * 100;
                    }
                }

                // From here each sample is scored and rolled exactly as in the exhaustive branch
                // above.
                int igniteChance = baseOdds + 40 + level.getDifficulty().getId() * 7;
                igniteChance /= (age + 30);
                if (increasedBurnout) {
                    igniteChance /= 2;
                }

                int effectiveDistance = Math.max(0, distance - 1);

                // exponential decay factor based on overall outer radius (smooth falloff)
                int maxRadius = Math.max(outerHoriz, Math.max(outerUp, outerDown));
                if (maxRadius <= 0) maxRadius = 1;
                double falloffScale = Math.exp(-distance / Math.max(1.0, maxRadius / 3.0));

                // multiply the centre strength (scaled by configured innerHoriz)
                double centreBoost = 1.0 + (innerHoriz / 6.0) * falloffScale; // tweak denominator to tune
                int boostedBase = (int) Math.round(igniteChance * centreBoost);

                // strong penalty so most outer positions fail
                int requiredMaxDistance = outerHoriz + Math.max(outerUp, outerDown);
                int penalty;
                if (penaltyByDistance == null || penaltyMaxDistance < requiredMaxDistance || effectiveDistance >= penaltyByDistance.length) {
                    double closenessReduction = 0.75 * falloffScale; // near centre reduce penalty
                    double rawPenalty = (double) LINEAR_PENALTY_OUTER * effectiveDistance * (1.0 - closenessReduction);
                    penalty = Math.max(0, (int) Math.round(rawPenalty));
                } else {
                    penalty = penaltyByDistance[effectiveDistance];
                }

                igniteChance = Math.max(0, boostedBase - penalty);

                if (igniteChance > 0 && random.nextInt(roll) <= igniteChance) {
                    if (!level.isRaining() || !fireBlockAccessor.invoke$isNearRain(level, mpos)) {
                        int newAge = Math.min(15, age + random.nextInt(5) / 4);
                        level.setBlock(mpos, fireBlockAccessor.invoke$getStateWithAge(level, mpos, newAge), Block.UPDATE_ALL);
                    }
                }
            }
        }
    }


    /**
     * Takes over burn-out for leaves, replaceable blocks and every block with CHARRED, and leaves
     * all other blocks to the original method. For charrable blocks, the char level rather than
     * the passed chance sets the odds of catching fire.
     */
    @Inject(method = "checkBurnOut", at = @At("HEAD"), cancellable = true)
    private void inject$checkBurnOut(Level level, BlockPos pos, int chance, RandomSource random, int age, Direction face,
                                     CallbackInfo ci)
    {
        final BlockState state = level.getBlockState(pos);

        // This isn't a TFC block, operate it via normal vanilla method.
        if (!state.hasProperty(TFCVBlockStateProperties.CHARRED))
        {
            // Only leaves and replaceable blocks without CHARRED are handled in this branch; for
            // anything else the early return lets the original checkBurnOut run.
            if (!Helpers.isBlock(state, BlockTags.LEAVES) && !Helpers.isBlock(state, BlockTags.REPLACEABLE)) {
                return;
            }

            int flammability = state.getFlammability(level, pos, face);
            if (flammability <= 0) { ci.cancel(); return; }

            // A flammable leaf or replaceable block is turned straight into fire with no random
            // roll. The new fire is one age above its source but capped at 5, so age 9 yields 5.
            BlockState fireState = BaseFireBlock.getState(level, pos);
            if (fireState.is(Blocks.FIRE)) {
                fireState = fireState.trySetValue(FireBlock.AGE, Math.min(age + 1, 5));
            }
            level.setBlockAndUpdate(pos, fireState);

            final float INITIAL_CHAR_PROB = 0.10f;// chance that new fire will add char to this block
            if (random.nextFloat() < INITIAL_CHAR_PROB && state.hasProperty(TFCVBlockStateProperties.CHARRED)) {
                int newChar = Math.min(state.getValue(TFCVBlockStateProperties.CHARRED) + 1, 10);
                level.setBlockAndUpdate(pos, state.setValue(TFCVBlockStateProperties.CHARRED, newChar));
            }

            ci.cancel();
            return;
        }

        final int charred = state.getValue(TFCVBlockStateProperties.CHARRED);

        // An uncharred block skips the flammability roll: one time in four it reaches char level 1
        // and stays, otherwise it is replaced by fire aged min(age + 1, 5).
        if (charred == 0)
        {
            final float CHAR_INCREASE_PROB = 0.25f; // chance that new fire will increase charring on an unburnt block
            if (random.nextFloat() < CHAR_INCREASE_PROB) {
                int newChar = Math.min(charred + 1, 10);
                BlockState newState = state.setValue(TFCVBlockStateProperties.CHARRED, newChar);
                level.setBlockAndUpdate(pos, newState);
            } else {
                BlockState fireState = BaseFireBlock.getState(level, pos);
                if (fireState.is(Blocks.FIRE)) {
                    fireState = fireState.trySetValue(FireBlock.AGE, Math.min(age + 1, 5));
                }
                level.setBlockAndUpdate(pos, fireState);
            }

            ci.cancel();
            return;
        }

        final boolean isLog = Helpers.isBlock(state, BlockTags.LOGS);

        // soil never burns here
        // logs only burn once charred exceeds 10
        final boolean noBurn = isSoil(state) || (isLog && charred <= 10);
        if (noBurn) { ci.cancel(); return; }

        final int MAX = 10;
        final float t = (float) charred / MAX; // normalized [0,1]

        // chance increases exponentially, reaches 1.0 at charred == 10 (controlled by ALPHA)
        final double ALPHA = 5.0; // higher => steeper rise near end
        final double expTop = Math.exp(ALPHA);
        // Maps char level to a target ignition probability that rises steeply towards the top:
        // charred 5 gives (e^2.5 − 1)/(e^5 − 1) ≈ 11.18/147.4 ≈ 0.076, and charred 10 gives
        // exactly 1.
        double desiredProb = (Math.exp(ALPHA * t) - 1.0) / (expTop - 1.0);

        // if desiredProb is zero, fire chance is effectively zero
        if (desiredProb <= 0.0) { ci.cancel(); return; }

        // final flammability roll that will be tested (integer in 1..N)
        final int flammability = state.getFlammability(level, pos, face);
        if (flammability <= 0) { ci.cancel(); return; }

        // compute N = roughly flammability / desiredProb, so P = 1/N ≈ desiredProb
        double raw = (double) flammability / desiredProb;
        final int modifiedChance;
        // Non-finite or oversized quotients are clamped to the largest int, and the other branch
        // keeps the bound at least 1, because nextInt needs a positive bound and a NaN cast to int
        // would be 0.
        if (Double.isInfinite(raw) || Double.isNaN(raw) || raw > Integer.MAX_VALUE) {
            modifiedChance = Integer.MAX_VALUE; // effectively P ~ 0 (almost certainly not doing fire)
        } else {
            modifiedChance = Math.max(1, (int) Math.round(raw)); // ensure at least 1
        }

        // compare your new modified chance roll
        if (random.nextInt(modifiedChance) < flammability) {
            // if it passes, call the same sequence as Minecraft would have done
            state.onCaughtFire(level, pos, face, null);
            // After onCaughtFire, fire takes the block's place with probability 5 / (age + 10),
            // which is one half at age 0 and one quarter at age 10, unless it is raining at the
            // position; the age rises by one only one time in five.
            if (random.nextInt(age + 10) < 5 && !level.isRainingAt(pos)) {
                int newAge = Math.min(age + random.nextInt(5) / 4, 15);
                BlockState fireState = BaseFireBlock.getState(level, pos);
                if (fireState.is(Blocks.FIRE)) { fireState = fireState.trySetValue(FireBlock.AGE, newAge); }
                level.setBlockAndUpdate(pos, fireState);
            } else {
                // Not a log -- do the original logic.
                if (!isLog) {
                    // Non-logs are removed without drops.
                    level.destroyBlock(pos, false);
                } else {
                    // Only logs with char above 10 reach here. A scorched one collapses one time
                    // in a hundred; in every other case the log is replaced by fire aged min(age +
                    // 1, 15).
                    final boolean isScorched = state.hasProperty(TFCVBlockStateProperties.SCORCHED) && state.getValue(TFCVBlockStateProperties.SCORCHED);
                    final float DESTRUCTION_PROB = 0.01f; // chance tree collapses
                    if (isScorched && random.nextFloat() < DESTRUCTION_PROB) {
                        level.destroyBlock(pos, false);
                    } else {
                        BlockState fallbackFire = BaseFireBlock.getState(level, pos);
                        if (fallbackFire.is(Blocks.FIRE)) {
                            fallbackFire = fallbackFire.trySetValue(FireBlock.AGE, Math.min(age + 1, 15));
                        }
                        level.setBlockAndUpdate(pos, fallbackFire);
                    }
                }
            }
        }

        // vanilla handling is always skipped for charrable blocks
        ci.cancel();
    }


    /**
     * Captures the block under the fire before the fire tick
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void captureBefore(BlockState state, ServerLevel level, BlockPos pos, RandomSource random, CallbackInfo ci) {
        beforeState = level.getBlockState(pos.below());
    }

    /**
     * Periodically suppresses the chunks around the fire, with a value depending on
     * whether this tick broke the solid block under the fire.
     */
    @Inject(method = "tick", at = @At("RETURN"))
    private void afterFireTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random, CallbackInfo ci) {
        // RETURN runs at every return point of tick, including early exits, whereas the TAIL hooks
        // run only at the final return. The block under the fire may have burnt away.
        BlockState after = level.getBlockState(pos.below());

        // consider only positions that actually changed block type
        final boolean brokeBlock = !after.is(beforeState.getBlock());

        // Check if the thing being 'broken' is solid
        // (could be flowers, tall plants, etc).
        // This is a criteria for a direct impact.
        final boolean beforeWasSolid = !beforeState.getCollisionShape(level, pos.below()).isEmpty() || beforeState.isSolid();
        // Counts only when the block type below changed during this tick and the old block had a
        // collision shape or was solid.
        final boolean brokeSolidBlock = brokeBlock && beforeWasSolid;

        // Occasional suppression of the 9 surrounding chunks, even with no direct block breaks.

        if (level.getGameTime() % 100 != 0)
            return; // low rate: one pass every 100 game ticks (~5s). Tune as needed.

        // The tracker for this level is used through the WorldTrackerExt interface to record
        // suppression.
        WorldTrackerExt ext = (WorldTrackerExt) WorldTracker.get(level);

        // Arithmetic shift floors toward negative infinity, so x = −1 maps to chunk −1 and x = 37
        // maps to chunk 2.
        int chunkX = pos.getX() >> 4;
        int chunkZ = pos.getZ() >> 4;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                long cp = ChunkPos.asLong(chunkX + dx, chunkZ + dz);

                // Each chunk in the 3×3 square centred on the fire's chunk gets 1 when a solid
                // block under the fire broke this tick and 20 otherwise. This runs only when the
                // game time is a multiple of 100.
                ext.suppressChunk(cp, brokeSolidBlock ? 1 : 20);
            }
        }
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void inject$tick(final BlockState state, final ServerLevel level, final BlockPos pos, final RandomSource random, CallbackInfo ci)
    {
        long gameTime = level.getGameTime();
        // The interval is redrawn each tick as a random number below the configured rate, so that
        // rate must be positive for nextInt. A draw of 0 always chars; rate 20, for example, gives
        // intervals 0 to 19, and charring happens when the game time divides evenly by the draw.
        long interval = random.nextInt(Config.COMMON.fireCharNearbyBlocksRate.get());
        if (interval <= 0L || gameTime % interval == 0L) {
            TFCVHelpers.tryCharNearbyBlocks(level, pos, random, TFCVHelpers.FIRE_TABLE, 3);
        }
    }

    @Override
    public void animateTick(final BlockState state, final Level level, final BlockPos pos, final RandomSource random)
    {
        // Smoke only appears for states that carry FIRE_AGE.
        if (state.hasProperty(TFCVBlockStateProperties.FIRE_AGE)) {
            final int age = state.getValue(TFCVBlockStateProperties.FIRE_AGE);

            final float ageFactor;
            // ageFactor rises from 0.75 at age 0 to 1.0 at age 1, then falls linearly to 0 at age
            // 10; age 5 gives 1 − 4/9 ≈ 0.56, and ages above 10 give a negative factor and no
            // smoke.
            if (age <= 1) {
                float t = age;
                ageFactor = Mth.lerp(t, 0.75f, 1.0f);
            } else {
                float t = (age - 1.0f) / 9.0f;
                ageFactor = Mth.lerp(t, 1.0f, 0.0f);
            }

            if (ageFactor > 0f && random.nextFloat() < ageFactor) {
                // Both the spawn chance and the particle count scale with ageFactor: at 1.0 there
                // are one to eleven particles, at 0.56 one to six.
                final int count = random.nextIntBetweenInclusive(1, 1 + (int) (10f * ageFactor));

                for (int i = 0; i < count; i++)
                {
                    final double x = pos.getX() + random.nextFloat();
                    // Particles start 0.9 to 1.1 blocks below the fire's origin, spread at random
                    // across the block's horizontal footprint.
                    final double y = pos.getY() - (random.nextFloat() * 0.2 + 0.9);
                    final double z = pos.getZ() + random.nextFloat();

                    final float size = 0.4f + random.nextFloat() * ageFactor * 0.75f;
                    // The 40..70 draw is scaled by ageFactor and truncated, giving 22 to 38 at a
                    // factor of 0.56.
                    final int lifetime = (int)(random.nextIntBetweenInclusive(40,70) * ageFactor);

                    final SmokeTrailOptions smoke = new SmokeTrailOptions(x, y, z, false, lifetime, 0, 0, smokeColor, size,
                        true, 0.01, 0.1, 0.7, 0.1);
                    // Uses the addParticle overload with the force flag set.
                    level.addParticle(smoke, true, x, y, z, 1, 1, 1);
                }
            }
        }

        super.animateTick(state, level, pos, random);
    }

    /**
     * Wraps each getIgniteOdds call made from tick, and its result replaces the original odds. The
     * trailing parameters are tick's own arguments, so firePos is the burning block and pos is the
     * neighbour being scored.
     */
    @WrapOperation(method = "tick", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/FireBlock;getIgniteOdds(Lnet/minecraft/world/level/LevelReader;Lnet/minecraft/core/BlockPos;)I"))
    private int wrap$getIgniteOdds(FireBlock fire, LevelReader level, BlockPos pos, Operation<Integer> original, BlockState state, ServerLevel serverLevel, BlockPos firePos, RandomSource random) {
        // When FTB Chunks is loaded, its helper is looked up by reflection on every call. A true
        // answer blocks spreading from firePos to pos by reporting zero odds, and any failure in
        // the lookup or call falls through to the normal odds below.
        if (ModList.get().isLoaded("ftbchunks")) {
            try {
                Class<?> clazz = Class.forName("dev.ftb.mods.ftbchunks.util.FireSpreadHelper");
                Method m = clazz.getMethod("shouldPreventFireSpread", LevelReader.class, BlockPos.class, BlockPos.class);
                boolean prevent = (boolean) m.invoke(null, level, firePos, pos);
                if (prevent) {
                    return 0;
                }
            } catch (Throwable t) {
            }
        }

        // Charred blocks get their own ignite odds instead of the vanilla lookup.
        BlockState neighbor = level.getBlockState(pos);
        // Charred neighbours above 9 give 0, and soil defers to TFCVHelpers.getFireSpread. Logs
        // score 30 plus 20 per char level, so charred 3 gives 90. Other charrable blocks fall
        // through to the original value.
        if (neighbor.hasProperty(TFCVBlockStateProperties.CHARRED)) {
            final int charred = neighbor.getValue(TFCVBlockStateProperties.CHARRED);
            if (charred > 9) return 0;
            if (isSoil(neighbor)) {
                return TFCVHelpers.getFireSpread(serverLevel, neighbor, pos);
            }
            // added 20 per charring level
            else if (Helpers.isBlock(neighbor, BlockTags.LOGS)) {
                return 30 + charred * 20;
            }
        }
        // Else, multiply the vanilla result by 20 for hoe-mineable blocks
        int extra = Helpers.isBlock(neighbor, BlockTags.MINEABLE_WITH_HOE) ? 20 : 1;
        return original.call(fire, level, pos) * extra;
    }

    /**
     * Overrides canCatchFire only for blocks with CHARRED. Char 10 or more can never catch, and
     * soil at char 8 or less always can. Anything else, such as soil at 9 or non-soil below 10,
     * falls back to the original check.
     */
    @Inject(method = "canCatchFire", at = @At("HEAD"), cancellable = true)
    private void inject$canCatchFire(final BlockGetter level, final BlockPos pos, final Direction face, CallbackInfoReturnable<Boolean> cir) {
        final BlockState state = level.getBlockState(pos);
        if (!state.hasProperty(TFCVBlockStateProperties.CHARRED)) return;
        final int charred = state.getValue(TFCVBlockStateProperties.CHARRED);

        if (charred >= 10) {
            cir.setReturnValue(false);
            cir.cancel();
            return;
        }
        // Allow fire to react with soil up to a maxima, mostly to fix canCatchFire = false
        // So when ticking from world, nearby soil manually catches fire (instead of having to set it as fire)
        if (charred <= 8 && isSoil(state)) {
            cir.setReturnValue(true);
            cir.cancel();
            return;
        }
    }

    /**
     * Wraps the second setBlock call in tick (ordinal 1).
     */
    @WrapOperation(
        method = "tick",
        at = @At(value = "INVOKE", ordinal = 1, target = "Lnet/minecraft/server/level/ServerLevel;setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z")
    )
    private boolean wrap$setBlock(ServerLevel level, BlockPos pos, BlockState fireState, int flags, Operation<Boolean> original) {
        // Decides whether and where fire from tick's second setBlock call lands. Charrable blocks
        // with char 8 or less refuse it, air and replaceable slots take it directly, and soil and
        // flammable solids have it moved to the first open neighbour slot. Non-flammable solids
        // keep the original placement. The result is the placement call's own result, or false
        // when nothing is placed.
        BlockState existing = level.getBlockState(pos);

        if (!fireState.is(Blocks.FIRE)) {
            // Not fire: always allow
            return original.call(level, pos, fireState, flags);
        }

        // Is the block there TFC-charred? Use its level directly.
        if (existing.hasProperty(TFCVBlockStateProperties.CHARRED)) {
            int charred = existing.getValue(TFCVBlockStateProperties.CHARRED);
            final int CHAR_THRESHOLD = 8;
            // Charrable blocks above 8 continue to the checks below like any other block.
            if (charred <= CHAR_THRESHOLD) {
                // Below threshold: deny fire
                return false;
            }
        }

        // Air and replaceable targets are always allowed
        if (!existing.isAir()
            && !Helpers.isBlock(existing, BlockTags.REPLACEABLE)
            && !Helpers.isBlock(existing, TFCTags.Blocks.SINGLE_BLOCK_REPLACEABLE))
        {
            // Block is not conventionally burnable (TFC soils or non-airs/non-replaceable).
            // Special case: if the target is ground/soil, try to place fire in a replaceable neighbor slot.
            if (isSoil(existing)) {
                // check sides (H-direction) first
                for (Direction side : TFCVHelpers.DIRECTIONS_HORIZONTAL) {
                    // Sides are tried in the order of DIRECTIONS_HORIZONTAL, each side before the
                    // slot above it. The first open slot where fire can survive receives it, so at
                    // most one fire is placed per call.
                    BlockPos sidePos = pos.relative(side);
                    BlockState sideState = level.getBlockState(sidePos);

                    if ((sideState.isAir() || Helpers.isBlock(sideState, BlockTags.REPLACEABLE) ||
                        Helpers.isBlock(sideState, TFCTags.Blocks.SINGLE_BLOCK_REPLACEABLE)) &&
                        fireState.canSurvive(level, sidePos))
                    {
                        return original.call(level, sidePos, fireState, flags);
                    }

                    // also check side's up-neighbor (diagonal/up spots)
                    BlockPos sideAbove = sidePos.above();
                    BlockState sideAboveState = level.getBlockState(sideAbove);
                    if ((sideAboveState.isAir() || Helpers.isBlock(sideAboveState, BlockTags.REPLACEABLE) ||
                        Helpers.isBlock(sideAboveState, TFCTags.Blocks.SINGLE_BLOCK_REPLACEABLE)) &&
                        fireState.canSurvive(level, sideAbove))
                    {
                        return original.call(level, sideAbove, fireState, flags);
                    }
                }

                // as a last cheap attempt, check just above the soil block
                BlockPos above = pos.above();
                BlockState aboveState = level.getBlockState(above);
                if ((aboveState.isAir() || Helpers.isBlock(aboveState, BlockTags.REPLACEABLE) ||
                    Helpers.isBlock(aboveState, TFCTags.Blocks.SINGLE_BLOCK_REPLACEABLE)) &&
                    fireState.canSurvive(level, above))
                {
                    return original.call(level, above, fireState, flags);
                }

                // nothing suitable found, deny
                return false;
            } else {
                // Flammability here is judged by the spread speed of the upward face.
                int spreadSpeed = existing.getFireSpreadSpeed(level, pos, Direction.UP);
                boolean existingIsFlammable = spreadSpeed > 0;

                if (!existingIsFlammable) {
                    // Not flammable: keep vanilla behaviour
                    return original.call(level, pos, fireState, flags);
                }

                // Flammable target: try to place fire in a replaceable neighbor slot
                for (Direction side : TFCVHelpers.DIRECTIONS_HORIZONTAL) {
                    BlockPos sidePos = pos.relative(side);
                    BlockState sideState = level.getBlockState(sidePos);

                    if ((sideState.isAir() || Helpers.isBlock(sideState, BlockTags.REPLACEABLE) ||
                        Helpers.isBlock(sideState, TFCTags.Blocks.SINGLE_BLOCK_REPLACEABLE)) &&
                        fireState.canSurvive(level, sidePos))
                    {
                        return original.call(level, sidePos, fireState, flags);
                    }

                    // also check side's up-neighbor (diagonal/up spots)
                    BlockPos sideAbove = sidePos.above();
                    BlockState sideAboveState = level.getBlockState(sideAbove);
                    if ((sideAboveState.isAir() || Helpers.isBlock(sideAboveState, BlockTags.REPLACEABLE) ||
                        Helpers.isBlock(sideAboveState, TFCTags.Blocks.SINGLE_BLOCK_REPLACEABLE)) &&
                        fireState.canSurvive(level, sideAbove))
                    {
                        return original.call(level, sideAbove, fireState, flags);
                    }
                }

                // as a last cheap attempt, check just above the block
                BlockPos above = pos.above();
                BlockState aboveState = level.getBlockState(above);
                if ((aboveState.isAir() || Helpers.isBlock(aboveState, BlockTags.REPLACEABLE) ||
                    Helpers.isBlock(aboveState, TFCTags.Blocks.SINGLE_BLOCK_REPLACEABLE)) &&
                    fireState.canSurvive(level, above))
                {
                    return original.call(level, above, fireState, flags);
                }
                // nothing suitable found, deny and maybe collapse if scorched
                if (existing.hasProperty(TFCVBlockStateProperties.SCORCHED) && existing.getValue(TFCVBlockStateProperties.SCORCHED)) {
                    // Scorched + hit by fire -> maybe collapse (very low chance)
                    final float DESTRUCTION_PROB = 0.01f; // chance tree collapses
                    // Uses the level's random because the wrapper receives only the setBlock
                    // arguments; when the roll passes, doLogging runs at pos and fire is then
                    // placed there.
                    if (level.getRandom().nextFloat() < DESTRUCTION_PROB) {
                        TreeHelpers.doLogging(level, pos, false);
                        return original.call(level, pos, fireState, flags);
                    }
                }
                return false;
            }
        }

        // Reached for air or replaceable targets, including charrable ones above the threshold;
        // the original placement runs unchanged.
        return original.call(level, pos, fireState, flags);
    }


}
