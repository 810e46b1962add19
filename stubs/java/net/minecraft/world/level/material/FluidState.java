// Stand-in for Minecraft FluidState: one property combination of a fluid; forwards to the fluid.
package net.minecraft.world.level.material;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.fluids.FluidType;

public final class FluidState extends StateHolder<Fluid, FluidState> {
    public FluidState(Fluid owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Fluid getType() {
        return owner;
    }

    public boolean isSource() {
        return owner.isSource(this);
    }

    public boolean isEmpty() {
        return owner.isEmpty();
    }

    public int getAmount() {
        return owner.getAmount(this);
    }

    public float getHeight(BlockGetter level, BlockPos pos) {
        return owner.getHeight(this, level, pos);
    }

    public float getOwnHeight() {
        return owner.getOwnHeight(this);
    }

    public BlockState createLegacyBlock() {
        return owner.createLegacyBlock(this);
    }

    public boolean is(TagKey<Fluid> tag) {
        return owner.is(tag);
    }

    public boolean is(Fluid fluid) {
        return owner == fluid;
    }

    public void tick(Level level, BlockPos pos) {
        owner.tick(level, pos, this);
    }

    public void randomTick(Level level, BlockPos pos, RandomSource random) {
        owner.randomTick(level, pos, this, random);
    }

    public boolean isRandomlyTicking() {
        return owner.isRandomlyTicking();
    }

    public boolean canBeReplacedWith(BlockGetter level, BlockPos pos, Fluid fluid, Direction direction) {
        return owner.canBeReplacedWith(this, level, pos, fluid, direction);
    }

    public boolean canConvertToSource(Level level, BlockPos pos) {
        return owner.canConvertToSource(this, level, pos);
    }

    public float getExplosionResistance() {
        return owner.getExplosionResistance();
    }

    public FluidType getFluidType() {
        return owner.getFluidType();
    }
}
