/*
 * A soil block with a CHARRED level from 0 to 10 that starts at 0 and hands all of its behaviour
 * to TFCVHelpers. Random ticks call rejuvenateCharredBlock, client animation ticks spawn smoke
 * above it, and entities stepping on it spawn ash particles on the client only. Flammability and
 * fire spread speed are also computed by the helpers from the level, state and position. Both fall
 * to zero when the block is queried through a BlockGetter that is not a Level.
 */
package belbelia.common.blocks;

import net.dries007.tfc.common.blocks.ExtendedProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import belbelia.util.BlockPropertiesHelper;
import belbelia.util.TFCVHelpers;

import static belbelia.common.blocks.TFCVBlockStateProperties.CHARRED;

/**
 * Coarse dirt that fire can char. Charred ground smoulders, sheds ash when walked on, burns more
 * readily the more charred it is, and slowly recovers on random ticks.
 */
public class CharredBlock extends Block
{
    public CharredBlock(ExtendedProperties properties)
    {
        // Random ticking is switched on in the properties before they reach the Block constructor;
        // without it randomTick below would never be called.
        super(withRandomTicks(properties));
        // The default state is unburnt, with CHARRED at 0.
        registerDefaultState(getStateDefinition().any().setValue(CHARRED, 0));
    }

    /**
     * Recovery runs on random ticks, which the soil properties do not enable themselves.
     */
    private static BlockBehaviour.Properties withRandomTicks(ExtendedProperties properties)
    {
        BlockPropertiesHelper.ensureRandomTicks(properties);
        return properties.properties();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
    {
        super.createBlockStateDefinition(builder.add(CHARRED));
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random)
    {
        TFCVHelpers.rejuvenateCharredBlock(state, level, pos);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random)
    {
        TFCVHelpers.spawnSmokeParticlesAbove(state, level, pos, random);
    }

    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity)
    {
        // Ash particles are visual only, so they are spawned on the client. Both sides still run
        // the superclass step logic.
        if (level.isClientSide())
        {
            TFCVHelpers.spawnAshParticles(level, pos, state, entity);
        }
        super.stepOn(level, pos, state, entity);
    }

    @Override
    public boolean isFlammable(BlockState state, BlockGetter level, BlockPos pos, Direction direction)
    {
        // Derived from getFlammability, so the two answers always agree. A block at flammability 0
        // counts as not flammable.
        return getFlammability(state, level, pos, direction) > 0;
    }

    @Override
    public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction direction)
    {
        // The charring helpers read the climate, which needs a level.
        return level instanceof Level world ? TFCVHelpers.getFlammability(world, state, pos) : 0;
    }

    @Override
    public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction direction)
    {
        // Uses the same Level check as getFlammability. A plain BlockGetter gets a spread speed of
        // 0.
        return level instanceof Level world ? TFCVHelpers.getFireSpread(world, state, pos) : 0;
    }
}
