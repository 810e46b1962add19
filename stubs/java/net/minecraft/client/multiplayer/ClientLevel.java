// Stand-in for Minecraft ClientLevel: the client's view of a server level; chunks, entities and time come from the mirrored ServerLevel, particles go to the particle engine; blocks near the player animate.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jetbrains.annotations.Nullable;

public class ClientLevel extends Level {
    private final ServerLevel mirror;

    public ClientLevel(ServerLevel mirror) {
        super(mirror.dimension(), mirror.dimensionType(), true, mirror.getSeed());
        this.mirror = mirror;
    }

    public ServerLevel mirror() {
        return mirror;
    }

    @Override
    public @Nullable LevelChunk getChunkIfLoaded(int chunkX, int chunkZ) {
        return mirror.getChunkIfLoaded(chunkX, chunkZ);
    }

    @Override
    public long getGameTime() {
        return mirror.getGameTime();
    }

    @Override
    public long getDayTime() {
        return mirror.getDayTime();
    }

    @Override
    public boolean isRaining() {
        return mirror.isRaining();
    }

    /** Random blocks within 16 of the player show their ambient effects (Block.animateTick), as each client tick does. */
    public void animateTick(BlockPos centre) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Each of the 667 rounds runs only a 16-block pass; the game's ClientLevel also runs a
        // 32-block pass in every round.
        for (int i = 0; i < 667; i++) {
            pos.set(centre.getX() + random.nextInt(16) - random.nextInt(16), centre.getY() + random.nextInt(16) - random.nextInt(16),
                centre.getZ() + random.nextInt(16) - random.nextInt(16));
            BlockState state = getBlockState(pos);
            state.getBlock().animateTick(state, this, pos, random);
        }
    }

    @Override
    public void addParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) {
            mc.particleEngine.createParticle(options, x, y, z, xd, yd, zd);
        }
    }

    @Override
    public void addParticle(ParticleOptions options, boolean force, double x, double y, double z, double xd, double yd, double zd) {
        // The force flag is dropped here; the game passes it on, so forced particles skip the
        // distance and particle-setting limits.
        addParticle(options, x, y, z, xd, yd, zd);
    }

    @Override
    public Iterable<Entity> getAllEntities() {
        return mirror.getAllEntities();
    }

    @Override
    public @Nullable Entity getEntity(int id) {
        return mirror.getEntity(id);
    }

    @Override
    public @Nullable Entity getEntity(UUID uuid) {
        return mirror.getEntity(uuid);
    }
}
