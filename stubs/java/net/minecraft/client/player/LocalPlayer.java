// Stand-in for Minecraft LocalPlayer: the client's player, copying the server player's position, rotation and motion each tick; it is on the ground when the server says so or a block's collision box is right under its feet, and then steps on the block under it.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LocalPlayer extends Player {
    private static final double GROUND_PROBE = 1.0E-3;

    private final ServerPlayer mirror;

    public LocalPlayer(ClientLevel level, ServerPlayer mirror) {
        super(level, mirror.getScoreboardName());
        this.mirror = mirror;
        syncFromServer();
        setOldPosAndRot();
    }

    public ServerPlayer mirror() {
        return mirror;
    }

    public void syncFromServer() {
        setOldPosAndRot();
        setPos(mirror.getX(), mirror.getY(), mirror.getZ());
        setYRot(mirror.getYRot());
        setXRot(mirror.getXRot());
        setDeltaMovement(mirror.getDeltaMovement());
        setShiftKeyDown(mirror.isShiftKeyDown());
        setOnGround(mirror.onGround() || standsOnBlock());
        // Where the game's client player moves itself, it steps on the block under it.
        if (onGround()) {
            stepOnBlockBelow();
        }
    }

    private boolean standsOnBlock() {
        AABB box = getBoundingBox();
        AABB feet = new AABB(box.minX, box.minY - GROUND_PROBE, box.minZ, box.maxX, box.minY, box.maxZ);
        int y = (int) Math.floor(feet.minY);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(feet.minX); x <= (int) Math.floor(feet.maxX - 1.0E-7); x++) {
            for (int z = (int) Math.floor(feet.minZ); z <= (int) Math.floor(feet.maxZ - 1.0E-7); z++) {
                pos.set(x, y, z);
                VoxelShape shape = level().getBlockState(pos).getCollisionShape(level(), pos);
                for (AABB part : shape.toAabbs()) {
                    if (part.move(x, y, z).intersects(feet)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
