package belbelia.mixin.client.accessor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the block being rendered by Sodium's block renderer, which inherits these fields.
 */
@Pseudo
@Mixin(targets = "net.caffeinemc.mods.sodium.client.render.frapi.render.AbstractBlockRenderContext", remap = false)
public interface AbstractBlockRenderContextAccessor
{
    @Accessor("state")
    BlockState getState();

    @Accessor("pos")
    BlockPos getPos();
}
