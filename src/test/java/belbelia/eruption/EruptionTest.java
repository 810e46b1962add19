/*
 * Runs the volcano through repeated tremors in a real game and records, tick by tick, entity and
 * client particle class names, plus a few tagged world effects, into the shared seen set. erupt
 * prepares the ground, then pairs trigger and watch first for calm tremors and then for stormy
 * ones. Several tests only read seen afterwards, so they depend on that setup having finished. The
 * other tests spawn flows, blobs and segments directly, often on small stone beds high above the
 * ground. One test restarts the game to check that entities near the player come back.
 */
package belbelia.eruption;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.dries007.tfc.common.blocks.TFCBlocks;
import net.dries007.tfc.common.blocks.soil.SoilBlockType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belbelia.common.blocks.TFCVBlockStateProperties;
import belbelia.common.entities.Geyser;
import belbelia.common.entities.GeyserParticle;
import belbelia.common.entities.PyroclasticBomb;
import belbelia.common.entities.PyroclasticFlow;
import belbelia.common.entities.PyroclasticFlowSegment;
import belbelia.config.Config;
import belbelia.util.TremorEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Tremors with peak 10 at the tuya near spawn (seed 42; the only volcano type that makes geysers there), watched tick by tick. */
class EruptionTest
{
    /**
     * Key of the tremor in the overworld's ACTIVE map and centre of the prepared ground; searches
     * around it set their own height with atY.
     */
    static final BlockPos CENTER = new BlockPos(61, 0, 66);
    @TempDir static Path dir;
    static Main game;
    /**
     * Filled by watch across both setup runs: simple class names plus the tags "flow fire",
     * "charred", "lava" and "scoria"; it is never cleared.
     */
    static final Set<String> seen = new HashSet<>();

    /** Triggers the tremor again until its rolls (lightning, plume) are the wanted ones, as a player could. */
    static TremorEvent trigger(Predicate<TremorEvent> until)
    {
        // Runs the command up to 5000 times, reading the tremor at CENTER after each, and throws
        // an AssertionError if none passes until.
        for (int i = 0; i < 5000; i++)
        {
            game.command("tfcv tremor triggerNearest 10");
            TremorEvent e = TremorEvent.ACTIVE.get(Level.OVERWORLD).get(CENTER);
            if (until.test(e)) return e;
        }
        throw new AssertionError("no such tremor");
    }

    static boolean around(BlockPos pos, int r, Predicate<BlockPos> test)
    {
        // Scans a cube of side 2r+1 and stops at the first match; r 3 covers 343 positions.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-r, -r, -r), pos.offset(r, r, r))) if (test.test(p)) return true;
        return false;
    }

    /** Steps until all of until were seen, triggering a like tremor again when one ends. */
    static void watch(int ticks, Predicate<TremorEvent> tremor, String... until) throws Exception
    {
        // The client's particle list is a private field, read by reflection so particle class
        // names are recorded like entity names.
        Field f = ParticleEngine.class.getDeclaredField("particles");
        f.setAccessible(true);
        // Geyser blobs are kept with their size and bombs with 0 as a marker, until removal, when
        // their landing spot is inspected.
        Map<Entity, Float> alive = new HashMap<>();
        Level level = game.level();
        BlockPos surface = null;
        // The loop ends early once every name in until is already in seen, including names from an
        // earlier call.
        for (int i = 0; i < ticks && !seen.containsAll(Set.of(until)); i++)
        {
            // A tremor is triggered only when none is active, so one watch spans several tremors.
            if (TremorEvent.ACTIVE.get(Level.OVERWORLD).get(CENTER) == null) trigger(tremor);
            game.step(1);
            // The tremor may have ended on this tick; its vent stays where it was.
            TremorEvent now = TremorEvent.ACTIVE.get(Level.OVERWORLD).get(CENTER);
            if (now != null && now.centerSurface != null) surface = now.centerSurface;
            final BlockPos vent = surface;
            for (Entity en : level.getAllEntities())
            {
                seen.add(en.getClass().getSimpleName());
                if (en instanceof GeyserParticle p) alive.put(p, p.getSize());
                if (en instanceof PyroclasticBomb) alive.put(en, 0f);
                // Fire counts for a flow only when it lies more than 12 blocks (Manhattan) from
                // the vent, and only before any lightning bolt or bomb was seen, since those could
                // also have lit it; this runs every 40 ticks.
                if (en instanceof PyroclasticFlow flow && vent != null && level.getGameTime() % 40 == 1 && !seen.contains("LightningBolt") && !seen.contains("PyroclasticBomb")
                    && around(flow.blockPosition(), 12, p -> level.getBlockState(p).is(Blocks.FIRE) && p.distManhattan(vent) > 12)) seen.add("flow fire");
                // Charred soil within 8 blocks of a flow is looked for every 10 ticks.
                if (en instanceof PyroclasticFlow flow && level.getGameTime() % 10 == 0
                    && around(flow.blockPosition(), 8, p -> level.getBlockState(p).hasProperty(TFCVBlockStateProperties.CHARRED) && level.getBlockState(p).getValue(TFCVBlockStateProperties.CHARRED) > 0)) seen.add("charred");
            }
            for (var it = alive.entrySet().iterator(); it.hasNext(); )
            {
                var en = it.next();
                // Only entities removed by now are inspected, each once, as its entry is then
                // dropped.
                if (!en.getKey().isRemoved()) continue;
                it.remove();
                float size = en.getValue();
                // A blob that lands leaves flowing lava where it hit; an exploded bomb leaves scoria.
                if (size > 0 && level.getFluidState(en.getKey().blockPosition()).getType() == Fluids.FLOWING_LAVA) seen.add("lava");
                if (size == 0 && around(en.getKey().blockPosition(), 3, p -> BuiltInRegistries.BLOCK.getKey(level.getBlockState(p).getBlock()).getPath().matches("rock/cobble/.*|.*obsidian"))) seen.add("scoria");
            }
            for (Object p : (Collection<?>) f.get(Minecraft.getInstance().particleEngine)) seen.add(p.getClass().getSimpleName());
        }
    }

    @BeforeAll
    static void erupt() throws Exception
    {
        game = Main.start(dir, 42);
        // The operator keeps tremors from starting on their own; tests trigger those they need.
        Config.COMMON.tremorChance.set(10_000_000);
        Level level = game.level();
        // The player stands at x 61, z 46, 20 blocks north of CENTER, so the volcano lies within
        // the chunks loaded around it.
        game.player().setPos(61, level.getHeight(Heightmap.Types.WORLD_SURFACE, 61, 46), 46);
        game.step(30);
        // The player dug a cave under the volcano and laid coarse dirt on its slopes.
        for (BlockPos p : BlockPos.betweenClosed(51, -59, 56, 71, -59, 76)) level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        // Coarse dirt covers x and z within 20 of CENTER, replacing each column's top non-leaf
        // block unless that block holds fluid.
        for (BlockPos p : BlockPos.betweenClosed(41, 0, 46, 81, 0, 86))
        {
            BlockPos top = p.atY(level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p.getX(), p.getZ()) - 1);
            if (level.getFluidState(top).isEmpty())
                level.setBlock(top, TFCBlocks.soil(SoilBlockType.COARSE_DIRT, SoilBlockType.Variant.LOAM).defaultBlockState(), 3);
        }
        // Calm tremors have neither lightning nor a plume; stormy tremors have both.
        Predicate<TremorEvent> calm = e -> !e.canCauseLightning && e.plumeLifetime == 0, stormy = e -> e.canCauseLightning && e.plumeLifetime > 0;
        trigger(calm);
        // The calm run comes first so the flow-fire tag, which stops counting once lightning or a
        // bomb has been seen, can be recorded before the stormy run brings them.
        watch(3000, calm, "PyroclasticFlowSegment", "charred", "flow fire", "VolcanoSmokeParticle");
        trigger(stormy);
        watch(20000, stormy, "Geyser", "lava", "LightningBolt", "TFCFallingBlockEntity", "scoria", "PlumeParticle");
    }

    @Test
    void geysersThrowBlobsThatLandAsLava()
    {
        assertTrue(seen.containsAll(Set.of("Geyser", "GeyserParticle", "lava")), seen::toString);
    }

    @Test
    void eruptionSmokeAndPlumeReachThePlayersClient()
    {
        assertTrue(seen.containsAll(Set.of("VolcanoSmokeParticle", "PlumeParticle", "PyroclasticFlowParticle")), seen::toString);
    }

    @Test
    void pyroclasticFlowsLeaveSegmentsAshFireAndCharredSoil()
    {
        assertTrue(seen.containsAll(Set.of("PyroclasticFlow", "PyroclasticFlowSegment", "charred", "flow fire")), seen::toString);
        // Volcanic ash must lie within 40 blocks of CENTER at height 80.
        assertTrue(around(CENTER.atY(80), 40, p -> BuiltInRegistries.BLOCK.getKey(game.level().getBlockState(p).getBlock()).getPath().equals("volcanic_ash")));
    }

    @Test
    void tremorsStrikeLightningCollapseGroundAndLavaThrowsBombsThatLeaveScoria()
    {
        assertTrue(seen.containsAll(Set.of("LightningBolt", "TFCFallingBlockEntity", "PyroclasticBomb", "scoria")), seen::toString);
    }

    @Test
    void geysersBombsAndFlowsAliveAtStopAreBackAfterTheNextStart()
    {
        // Only those in the chunks that load around the player, where it stands again at the next start.
        Map<java.util.UUID, Class<?>> kept = new HashMap<>();
        // Steps until a geyser, a bomb and a flow are all within the player's chunk radius on the
        // same tick, for up to 4000 ticks; kept is rebuilt each tick, so it holds only entities
        // alive at the stop.
        for (int i = 0; i < 4000 && new HashSet<>(kept.values()).size() < 3; i++)
        {
            if (TremorEvent.ACTIVE.get(Level.OVERWORLD).get(CENTER) == null) trigger(e -> true);
            // Every 100 ticks, a pyroclastic flow is forced by command while none is kept.
            if (i % 100 == 0 && !kept.containsValue(PyroclasticFlow.class)) game.command("tfcv tremor pyroclasticFlow 100");
            game.step(1);
            kept.clear();
            for (Entity en : game.level().getAllEntities())
                if ((en instanceof Geyser || en instanceof PyroclasticBomb || en instanceof PyroclasticFlow) && near(new ChunkPos(en.blockPosition()), new ChunkPos(game.player().blockPosition())))
                    kept.put(en.getUUID(), en.getClass());
        }
        assertEquals(3, new HashSet<>(kept.values()).size(), kept::toString);
        game.stop();
        game = Main.start(dir, 42);
        // After restarting from the same directory, each kept UUID must resolve to an entity of
        // the same class.
        for (var en : kept.entrySet()) assertEquals(en.getValue(), game.level().getEntity(en.getKey()).getClass());
    }

    @Test
    void geyserBlobsLeaveTheFluidLevelsTheyCarry()
    {
        // Water blobs thrown from 20 blocks up, caught as they come down on stone: in the open, in a covered
        // pool of 3 levels, and in a covered still pool with room above it.
        Level level = game.level();
        // Stone lies at y 200 under x 30, 33 and 36, with covers at y 202 over x 33 and at y 203
        // over x 36.
        for (BlockPos p : new BlockPos[] {new BlockPos(30, 200, 20), new BlockPos(33, 200, 20), new BlockPos(33, 202, 20), new BlockPos(36, 200, 20), new BlockPos(36, 203, 20)})
            level.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(33, 201, 20), Fluids.WATER.getFlowing(3, false).createLegacyBlock(), 3);
        level.setBlock(new BlockPos(36, 201, 20), Fluids.WATER.defaultFluidState().createLegacyBlock(), 3);
        int[][] blobs = {{30, 3}, {33, 2}, {36, 3}};
        for (int[] b : blobs)
        {
            // Each blob is made at y 221 and then moved to y 201, just above the stone, so it
            // lands on the next tick carrying b[1] levels.
            GeyserParticle blob = new GeyserParticle(level, b[0] + 0.5, 221, 20.5, false, b[1]);
            blob.setPos(b[0] + 0.5, 201, 20.5);
            level.addFreshEntity(blob);
        }
        game.step(1);
        // Open stone keeps the blob's 3 levels; the 3-level pool plus 2 gives 5; the source stays
        // a source, and the blob's 3 go into the free cell above it.
        assertEquals(3, level.getFluidState(new BlockPos(30, 201, 20)).getAmount());
        assertEquals(5, level.getFluidState(new BlockPos(33, 201, 20)).getAmount());
        assertTrue(level.getFluidState(new BlockPos(36, 201, 20)).isSource());
        assertEquals(3, level.getFluidState(new BlockPos(36, 202, 20)).getAmount());
        // Removes the source so no water is left to spread.
        level.setBlock(new BlockPos(36, 201, 20), Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void geyserBlobsLeaveNoFluidDeepUnderLeaves()
    {
        Level level = game.level();
        BlockPos open = new BlockPos(40, 0, 20).atY(level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 40, 20));
        GeyserParticle blob = new GeyserParticle(level, 20.5, open.getY() + 20, 20.5, false, 3);
        // With nothing above, the surface cell is shallow enough; oak leaves 5 blocks up make it
        // too deep, and the leaves are cleared afterwards.
        assertTrue(blob.isShallowEnough(open));
        level.setBlock(open.above(5), Blocks.OAK_LEAVES.defaultBlockState(), 3);
        assertFalse(blob.isShallowEnough(open));
        level.setBlock(open.above(5), Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void flowsSettleOntoTheGroundAfterHoppingAnObstacle()
    {
        Level level = game.level();
        // Lays a stone floor at y 200 from x 30 to 80, with a one-block wall at x 40 across the
        // whole width, z 26 to 34.
        for (BlockPos p : BlockPos.betweenClosed(30, 200, 26, 80, 200, 34)) level.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        for (BlockPos p : BlockPos.betweenClosed(40, 201, 26, 40, 201, 34)) level.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        // The flow starts at x 35.5 with vx 1.2; after 20 ticks it must be past the wall, beyond x
        // 42, and below y 202, back on the floor whose top is at y 201.
        PyroclasticFlow flow = new PyroclasticFlow(level, new Vec3(35.5, 201.2, 30.5));
        flow.vx = 1.2;
        flow.vz = 0;
        level.addFreshEntity(flow);
        game.step(20);
        assertTrue(flow.getX() > 42 && flow.getY() < 202, flow::toString);
    }

    @Test
    void flowSegmentsReachAsFarAsTheirRadius()
    {
        var player = game.player();
        // Blindness is cleared first, so any blindness afterwards can only come from the segment.
        player.removeEffect(MobEffects.BLINDNESS);
        // The segment sits 3 blocks east of the player with 5 passed, so the player lies within
        // that reach.
        game.level().addFreshEntity(new PyroclasticFlowSegment(game.level(), player.position().add(3, 0, 0), 5));
        game.step(1);
        assertTrue(player.hasEffect(MobEffects.BLINDNESS));
    }

    static boolean near(ChunkPos a, ChunkPos b)
    {
        // Uses the larger of the x and z chunk gaps, so chunks 2 apart in x and 1 in z are 2
        // apart; only gaps below PLAYER_CHUNK_RADIUS count.
        return Math.max(Math.abs(a.x - b.x), Math.abs(a.z - b.z)) < ServerLevel.PLAYER_CHUNK_RADIUS;
    }
}
