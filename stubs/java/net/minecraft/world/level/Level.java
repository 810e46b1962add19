// Stand-in for Minecraft Level: blocks by chunk (through getChunkIfLoaded), heightmaps, block updates, scheduled ticks, entities, sounds and explosions.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT, TRIGGER
    }

    /**
     * Seeded from the world seed and the dimension, so runs repeat; Minecraft's Level creates this
     * random without a seed.
     */
    public final RandomSource random;
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final long seed;
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected final GameRules gameRules = new GameRules();
    protected Difficulty difficulty = Difficulty.NORMAL;
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final TickQueue<Block> blockTicks = new TickQueue<>();
    private final TickQueue<Fluid> fluidTicks = new TickQueue<>();

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean isClientSide, long seed) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.isClientSide = isClientSide;
        this.seed = seed;
        this.random = RandomSource.create(seed ^ dimension.location().hashCode());
    }

    @Nullable
    public abstract LevelChunk getChunkIfLoaded(int chunkX, int chunkZ);

    /**
     * Gives null for a chunk that is not loaded, where Minecraft loads or generates the chunk and
     * never returns null.
     */
    @Nullable
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return getChunkIfLoaded(chunkX, chunkZ);
    }

    @Nullable
    public LevelChunk getChunk(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Nullable
    private LevelChunk loadedChunkAt(BlockPos pos) {
        return getChunkIfLoaded(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public DimensionType dimensionType() {
        return dimensionType;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    public long getSeed() {
        return seed;
    }

    @Override
    public int getMinBuildHeight() {
        return dimensionType.minY();
    }

    @Override
    public int getMaxBuildHeight() {
        return dimensionType.minY() + dimensionType.height();
    }

    public int getSectionIndex(int y) {
        return (y >> 4) - (getMinBuildHeight() >> 4);
    }

    /**
     * Fixed at 63 here; Minecraft's server level takes the sea level from its chunk generator.
     */
    @Override
    public int getSeaLevel() {
        return 63;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public boolean isRaining() {
        return raining;
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    /**
     * Unlike Minecraft, the biome's precipitation is not checked, so cold or dry columns also
     * count as raining.
     */
    public boolean isRainingAt(BlockPos pos) {
        return isRaining() && canSeeSky(pos) && getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) <= pos.getY();
    }

    @Override
    public boolean canSeeSky(BlockPos pos) {
        // Full sky light: every block from pos up to the surface lets it straight down.
        int surface = getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
        for (BlockPos p = pos; p.getY() < surface; p = p.above()) {
            if (!getBlockState(p).propagatesSkylightDown(this, p)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every position gives plains here, instead of the biome stored for that position.
     */
    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        Biome plains = BuiltInRegistries.BIOME.get(Biomes.PLAINS.location());
        return BuiltInRegistries.BIOME.wrapAsHolder(plains);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) {
            return Blocks.VOID_AIR.defaultBlockState();
        }
        // An unloaded chunk reads as air here rather than being loaded as in Minecraft.
        LevelChunk chunk = loadedChunkAt(pos);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = loadedChunkAt(pos);
        return chunk == null ? null : chunk.getBlockEntity(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        LevelChunk chunk = loadedChunkAt(blockEntity.getBlockPos());
        if (chunk != null) {
            blockEntity.setLevel(this);
            chunk.setBlockEntity(blockEntity);
        }
    }

    public void removeBlockEntity(BlockPos pos) {
        LevelChunk chunk = loadedChunkAt(pos);
        if (chunk != null) {
            chunk.removeBlockEntity(pos);
        }
    }

    /**
     * Empty here; Minecraft sends the change to clients on a server and marks the block for redraw
     * on a client.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        LevelChunk chunk = getChunkIfLoaded(x >> 4, z >> 4);
        return chunk == null ? getMinBuildHeight() : chunk.getHeight(type, x & 15, z & 15) + 1;
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return loadedChunkAt(pos) != null;
    }

    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos.getY()) && hasChunkAt(pos);
    }

    @Override
    public boolean isAreaLoaded(BlockPos center, int range) {
        int minX = (center.getX() - range) >> 4;
        int maxX = (center.getX() + range) >> 4;
        int minZ = (center.getZ() - range) >> 4;
        int maxZ = (center.getZ() + range) >> 4;
        for (int cx = minX; cx <= maxX; cx++) {
            for (int cz = minZ; cz <= maxZ; cz++) {
                if (getChunkIfLoaded(cx, cz) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Unlike Minecraft, this updates no light, sends nothing to clients and makes no comparator
     * updates.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos.getY())) {
            return false;
        }
        LevelChunk chunk = loadedChunkAt(pos);
        if (chunk == null) {
            return false;
        }
        BlockPos at = pos.immutable();
        BlockState old = chunk.getBlockState(at);
        if (old == state) {
            return false;
        }
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        chunk.setBlockState(at, state);
        chunk.updateHeightmaps(at.getX() & 15, at.getY(), at.getZ() & 15, state);
        if (!isClientSide) {
            old.onRemove(this, at, state, moved);
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity existing = chunk.getBlockEntity(at);
            if (existing == null || !existing.getType().isValid(state)) {
                BlockEntity created = entityBlock.newBlockEntity(at, state);
                if (created != null) {
                    created.setLevel(this);
                    chunk.setBlockEntity(created);
                }
            } else {
                existing.setBlockState(state);
            }
        } else if (old.hasBlockEntity()) {
            chunk.removeBlockEntity(at);
        }
        if (!isClientSide) {
            state.onPlace(this, at, old, moved);
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            blockUpdated(at, old.getBlock());
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            int neighbourFlags = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
            state.updateNeighbourShapes(this, at, neighbourFlags, recursionLeft - 1);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        FluidState fluid = getFluidState(pos);
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    /**
     * Minecraft also plays the break effect and a game event, and it passes the block entity and
     * the entity to the drops; this stub does none of these.
     */
    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        FluidState fluid = getFluidState(pos);
        if (dropBlock) {
            Block.dropResources(state, this, pos);
        }
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL);
    }

    @Override
    public void blockUpdated(BlockPos pos, Block block) {
        updateNeighborsAt(pos, block);
    }

    /**
     * Neighbours are told at once, in Direction.values() order; Minecraft uses west, east, down,
     * up, north, south through a queued updater with a depth limit.
     */
    public void updateNeighborsAt(BlockPos pos, Block block) {
        if (isClientSide) {
            return;
        }
        for (Direction direction : Direction.values()) {
            neighborChanged(pos.relative(direction), block, pos);
        }
    }

    public void neighborChanged(BlockPos pos, Block block, BlockPos fromPos) {
        if (isClientSide || !isLoaded(pos)) {
            return;
        }
        getBlockState(pos).neighborChanged(this, pos, block, fromPos, false);
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        if (!isClientSide) {
            blockTicks.schedule(block, pos.immutable(), gameTime + Math.max(0, delay));
        }
    }

    @Override
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        if (!isClientSide && !fluid.defaultFluidState().isEmpty()) {
            fluidTicks.schedule(fluid, pos.immutable(), gameTime + Math.max(0, delay));
        }
    }

    protected void runScheduledTicks(Predicate<BlockPos> canTick) {
        for (Scheduled<Block> tick : blockTicks.drain(gameTime)) {
            if (canTick.test(tick.pos())) {
                BlockState state = getBlockState(tick.pos());
                if (state.is(tick.type())) {
                    runBlockTick(state, tick.pos());
                }
            }
        }
        for (Scheduled<Fluid> tick : fluidTicks.drain(gameTime)) {
            if (canTick.test(tick.pos())) {
                FluidState state = getFluidState(tick.pos());
                if (state.getType() == tick.type()) {
                    state.tick(this, tick.pos());
                }
            }
        }
    }

    /**
     * Empty, so scheduled block ticks have no effect unless a subclass overrides this; Minecraft's
     * server level calls the state's tick.
     */
    protected void runBlockTick(BlockState state, BlockPos pos) {
    }

    public ListTag savePendingTicks(int chunkX, int chunkZ) {
        ListTag list = new ListTag();
        blockTicks.forChunk(chunkX, chunkZ, (type, pos, time) -> list.add(tickTag(BuiltInRegistries.BLOCK.getKey(type), false, pos, time)));
        fluidTicks.forChunk(chunkX, chunkZ, (type, pos, time) -> list.add(tickTag(BuiltInRegistries.FLUID.getKey(type), true, pos, time)));
        return list;
    }

    private CompoundTag tickTag(@Nullable ResourceLocation id, boolean fluid, BlockPos pos, long time) {
        CompoundTag tag = new CompoundTag();
        tag.putString("i", String.valueOf(id));
        tag.putBoolean("fluid", fluid);
        tag.putInt("x", pos.getX());
        tag.putInt("y", pos.getY());
        tag.putInt("z", pos.getZ());
        tag.putInt("t", (int) Math.max(0, time - gameTime));
        return tag;
    }

    public void loadPendingTicks(ListTag list) {
        for (Tag element : list) {
            if (!(element instanceof CompoundTag tag)) {
                continue;
            }
            ResourceLocation id = ResourceLocation.parse(tag.getString("i"));
            BlockPos pos = new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
            if (tag.getBoolean("fluid")) {
                Fluid fluid = BuiltInRegistries.FLUID.get(id);
                if (fluid != null) {
                    scheduleTick(pos, fluid, tag.getInt("t"));
                }
            } else {
                Block block = BuiltInRegistries.BLOCK.get(id);
                if (block != null) {
                    scheduleTick(pos, block, tag.getInt("t"));
                }
            }
        }
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entitiesById.containsKey(entity.getId()) || entitiesByUuid.containsKey(entity.getUUID())) {
            return false;
        }
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        return true;
    }

    protected void removeEntityFromStore(Entity entity) {
        entitiesById.remove(entity.getId());
        entitiesByUuid.remove(entity.getUUID());
    }

    @Nullable
    public Entity getEntity(int id) {
        return entitiesById.get(id);
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        return entitiesByUuid.get(uuid);
    }

    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entitiesById.values());
    }

    protected void tickEntities() {
        for (Entity entity : new ArrayList<>(entitiesById.values())) {
            if (!entity.isRemoved()) {
                entity.setOldPosAndRot();
                entity.tickCount++;
                entity.tick();
            }
            if (entity.isRemoved()) {
                removeEntityFromStore(entity);
            }
        }
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> result = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && predicate.test(entity)) {
                result.add(entity);
            }
        }
        return result;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)) {
                T cast = type.cast(entity);
                if (predicate.test(cast)) {
                    result.add(cast);
                }
            }
        }
        return result;
    }

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSeededSound(player, x, y, z, holderOf(sound), source, volume, pitch, random.nextLong());
    }

    public void playSound(@Nullable Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        playSeededSound(player, x, y, z, sound, source, volume, pitch, random.nextLong());
    }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    /**
     * Empty, so no sound is played or sent; the same holds for both addParticle methods below.
     */
    public void playSeededSound(@Nullable Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch, long seed) {
    }

    protected static Holder<SoundEvent> holderOf(SoundEvent sound) {
        return BuiltInRegistries.SOUND_EVENT.getKey(sound) != null ? BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound) : Holder.direct(sound);
    }

    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addParticle(ParticleOptions options, boolean alwaysShow, double x, double y, double z, double dx, double dy, double dz) {
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, false, interaction, ParticleTypes.SMOKE, ParticleTypes.LARGE_SMOKE, SoundEvents.GENERIC_EXPLODE);
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        return explode(source, null, null, x, y, z, radius, fire, interaction, ParticleTypes.SMOKE, ParticleTypes.LARGE_SMOKE, SoundEvents.GENERIC_EXPLODE);
    }

    /**
     * Game rules are ignored here; Minecraft chooses decay by rule for BLOCK and TNT, and keeps
     * blocks for MOB when mob griefing is off.
     */
    public Explosion explode(@Nullable Entity source, @Nullable DamageSource damageSource, @Nullable ExplosionDamageCalculator calculator,
                             double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction,
                             ParticleOptions smallParticle, ParticleOptions largeParticle, Holder<SoundEvent> sound) {
        Explosion.BlockInteraction blocks = switch (interaction) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case BLOCK -> Explosion.BlockInteraction.DESTROY;
            case MOB, TNT -> Explosion.BlockInteraction.DESTROY_WITH_DECAY;
            case TRIGGER -> Explosion.BlockInteraction.TRIGGER_BLOCK;
        };
        ParticleOptions particle = radius >= 2.0F && blocks != Explosion.BlockInteraction.KEEP ? largeParticle : smallParticle;
        Explosion explosion = new Explosion(this, source, damageSource, calculator, x, y, z, radius, fire, blocks, particle, sound);
        if (!isClientSide) {
            explosion.explode();
            explosion.finalizeExplosion(true);
        }
        return explosion;
    }

    /**
     * Samples the ray four times per block and tests the 3x3x3 blocks around each sample,
     * returning the nearest hit of the first sample that has any; Minecraft walks the exact blocks
     * the ray crosses, so thin or corner hits may differ.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        Direction missDirection = nearestDirection(delta);
        if (length < 1.0E-7) {
            return BlockHitResult.miss(to, missDirection, BlockPos.containing(to.x, to.y, to.z));
        }
        Set<BlockPos> visited = new HashSet<>();
        int steps = (int) Math.ceil(length * 4.0) + 1;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            BlockPos base = BlockPos.containing(from.x + delta.x * t, from.y + delta.y * t, from.z + delta.z * t);
            BlockHitResult best = null;
            double bestDist = Double.MAX_VALUE;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos pos = base.offset(dx, dy, dz);
                        if (!visited.add(pos)) {
                            continue;
                        }
                        BlockState state = getBlockState(pos);
                        BlockHitResult hit = clipShape(context.getBlockShape(state, this, pos), from, to, pos);
                        BlockHitResult fluidHit = clipShape(context.getFluidShape(state.getFluidState(), this, pos), from, to, pos);
                        for (BlockHitResult candidate : new BlockHitResult[]{hit, fluidHit}) {
                            if (candidate != null) {
                                double d = candidate.getLocation().distanceToSqr(from);
                                if (d < bestDist) {
                                    bestDist = d;
                                    best = candidate;
                                }
                            }
                        }
                    }
                }
            }
            if (best != null) {
                return best;
            }
        }
        return BlockHitResult.miss(to, missDirection, BlockPos.containing(to.x, to.y, to.z));
    }

    private static Direction nearestDirection(Vec3 v) {
        Direction best = Direction.NORTH;
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : Direction.values()) {
            double dot = v.x * d.getStepX() + v.y * d.getStepY() + v.z * d.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    @Nullable
    private static BlockHitResult clipShape(VoxelShape shape, Vec3 from, Vec3 to, BlockPos pos) {
        return shape.isEmpty() ? null : shape.clip(from, to, pos);
    }

    private record Scheduled<T>(T type, BlockPos pos, long time, long order) {
    }

    private record TickKey<T>(T type, BlockPos pos) {
    }

    private interface TickVisitor<T> {
        void visit(T type, BlockPos pos, long time);
    }

    private static final class TickQueue<T> {
        private final PriorityQueue<Scheduled<T>> queue = new PriorityQueue<>(Comparator.<Scheduled<T>>comparingLong(Scheduled::time).thenComparingLong(Scheduled::order));
        private final Set<TickKey<T>> keys = new HashSet<>();
        private long counter;

        void schedule(T type, BlockPos pos, long time) {
            if (keys.add(new TickKey<>(type, pos))) {
                queue.add(new Scheduled<>(type, pos, time, counter++));
            }
        }

        boolean contains(T type, BlockPos pos) {
            return keys.contains(new TickKey<>(type, pos.immutable()));
        }

        List<Scheduled<T>> drain(long now) {
            List<Scheduled<T>> due = new ArrayList<>();
            while (!queue.isEmpty() && queue.peek().time() <= now && due.size() < 65536) {
                Scheduled<T> tick = queue.poll();
                keys.remove(new TickKey<>(tick.type(), tick.pos()));
                due.add(tick);
            }
            return due;
        }

        void forChunk(int chunkX, int chunkZ, TickVisitor<T> visitor) {
            for (Iterator<Scheduled<T>> it = queue.iterator(); it.hasNext(); ) {
                Scheduled<T> tick = it.next();
                if (tick.pos().getX() >> 4 == chunkX && tick.pos().getZ() >> 4 == chunkZ) {
                    visitor.visit(tick.type(), tick.pos(), tick.time());
                }
            }
        }
    }
}
