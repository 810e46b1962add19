/*
 * Exposes FireBlock's fire helpers, namely age state, location validity, burn-out checks, ignite
 * odds, rain proximity and the catch-fire test, as invoke$ methods callable on a FireBlock cast to
 * this interface.
 */
package belbelia.mixin.accessor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(FireBlock.class)
public interface FireBlockAccessor {
	@Invoker("getStateWithAge")
	BlockState invoke$getStateWithAge(LevelAccessor level, BlockPos pos, int age);
    @Invoker("isValidFireLocation")
	boolean invoke$isValidFireLocation(BlockGetter level, BlockPos pos);
	@Invoker("checkBurnOut")
	void invoke$checkBurnOut(Level level, BlockPos pos, int rollRewardOdds, RandomSource random, int age, Direction face);
    /**
     * Two Java names map to the same getIgniteOdds target; their parameter lists pick which
     * overload each one calls.
     */
    @Invoker("getIgniteOdds")
	int invoke$getIgniteOddsForState(BlockState state);
    @Invoker("getIgniteOdds")
	int invoke$getIgniteOddsAtPos(LevelReader level, BlockPos pos);
    @Invoker("isNearRain")
	boolean invoke$isNearRain(Level level, BlockPos pos);
    @Invoker("canCatchFire")
	boolean invoke$canCatchFire(BlockGetter level, BlockPos pos, Direction face);
}
