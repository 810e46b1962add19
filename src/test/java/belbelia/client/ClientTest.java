/*
 * Runs one client game for the whole class and checks what the mod draws and plays. It covers each
 * particle type's quads, sprite, colour and lifetime; the rise of plume and smoke particles; the
 * textures of geyser particles, bombs, mineral sheets, ash piles and petrified wood; the charred
 * tint; and a tremor's camera shake and sounds. Tests run by @Order; the tremor test, order 4,
 * runs last and leaves the wider radius and the shake settings changed. Vertices are read back
 * from the frame's draws and grouped four to a quad.
 */
package belbelia.client;

import java.awt.Color;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;

import net.dries007.tfc.common.blocks.TFCBlocks;
import net.dries007.tfc.common.blocks.soil.SoilBlockType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import belbelia.client.particles.GeyserOptions;
import belbelia.client.particles.PlumeOptions;
import belbelia.client.particles.PlumeParticle;
import belbelia.client.particles.PyroclasticFlowOptions;
import belbelia.client.particles.SmokeTrailOptions;
import belbelia.client.particles.TFCVParticles;
import belbelia.client.particles.VolcanoSmokeOptions;
import belbelia.client.particles.VolcanoSmokeParticle;
import belbelia.common.blocks.PileBlock;
import belbelia.common.blocks.TFCVBlockStateProperties;
import belbelia.common.blocks.TFCVBlocks;
import belbelia.common.entities.GeyserParticle;
import belbelia.common.entities.PyroclasticBomb;
import belbelia.config.Config;
import belbelia.util.TFCVHelpers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientTest
{
    static Main game;
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception
    {
        game = Main.start(Files.createTempDirectory("client"), 42);
        // The operator keeps tremors from starting on their own; tests trigger those they need.
        Config.COMMON.tremorChance.set(10_000_000);
        mc = Minecraft.getInstance();
        game.step(5);
    }

    @AfterAll
    static void stop()
    {
        game.stop();
    }

    /** Vertices of this frame's draws bound to texture, or of the buffer source's last batch when texture is null. */
    static List<Vertex> drawn(ResourceLocation texture)
    {
        // With no texture, the quads come from the mesh data of the buffer source's last batch.
        // Otherwise they come from the frame's uploaded draws bound to that texture, flattened
        // into one vertex list.
        return (texture == null ? mc.bufferSource().lastBatch().values().stream()
            : BufferUploader.frameDraws().stream().filter(d -> texture.equals(d.texture())).map(BufferUploader.Draw::mesh))
            .map(MeshData::vertices).flatMap(List::stream).toList();
    }

    static Predicate<Vertex> inSprite(ResourceLocation atlas, String name)
    {
        // The assertion fails if a real name falls back to the missing sprite. The predicate holds
        // for vertices whose u and v lie inside the sprite's box on the atlas.
        TextureAtlasSprite s = mc.getTextureManager().getAtlas(atlas).getSprite(ResourceLocation.parse(name));
        assertEquals(name.equals(TextureAtlas.MISSING.toString()), s.getName().equals(TextureAtlas.MISSING), name + " has a texture");
        return v -> v.u >= s.getU0() && v.u <= s.getU1() && v.v >= s.getV0() && v.v <= s.getV1();
    }

    @Test
    @Order(1)
    void everyParticleTypeSentOrAddedIsTickedAndDrawnUntilItEnds()
    {
        // The player keeps every smoke particle (the defaults thin them out at random)
        Config.CLIENT.smokeTrailCount.set(1.0);
        Config.CLIENT.volcanoSmokeCount.set(1.0);
        // Four blocks east and two up from the player.
        final Vec3 at = game.player().position().add(4, 2, 0);
        final Color grey = new Color(90, 80, 70);
        // The first four are the registered types' own options. The rest are built with the same
        // position and the grey 90, 80, 70 that the colour check compares against.
        final List<ParticleOptions> options = List.of(TFCVParticles.ASH.get(), TFCVParticles.SMOKE.get(), TFCVParticles.PYROCLASTIC_BOMB.get(),
            TFCVParticles.PYROCLASTIC_BOMB_EMITTER.get(),
            new SmokeTrailOptions(at.x, at.y, at.z, false, 30, 5, 5, grey, 1, false, 0, 0, 0, 0),
            new PyroclasticFlowOptions(at.x, at.y, at.z, false, 30, 5, 5, grey, 1, false, 0, 0, 0, 0),
            new VolcanoSmokeOptions(at.x, at.y, at.z, false, 30, 5, 5, grey, 1, false, 0, 0, 0, 0),
            new PlumeOptions(at.x, at.y, at.z, 0, 0, 0, 5, 30, 5, 5, grey, 1, false, 0, 0, 0, 0),
            new GeyserOptions(at.x, at.y, at.z, 1, true));
        for (int i = 0; i < options.size(); i++)
        {
            final ParticleOptions o = options.get(i);
            final String id = BuiltInRegistries.PARTICLE_TYPE.getKey(o.getType()).toString();
            mc.particleEngine.clearParticles();
            // Half are sent by the server in a particle packet, half added on the client
            if (i % 2 == 0) TFCVHelpers.sendParticles(game.level(), game.player(), o, at.x, at.y, at.z);
            else mc.level.addParticle(o, at.x, at.y, at.z, 0, 0, 0);
            // belbelia:lava draws from its own texture file, so any vertex passes the sprite
            // check. The bomb emitter is checked against the bomb's sprite, and every other type
            // against the sprite of its own id.
            final Predicate<Vertex> sprite = id.equals("belbelia:lava") ? v -> true
                : inSprite(TextureAtlas.LOCATION_PARTICLES, id.equals("belbelia:pyroclastic_bomb_emitter") ? "belbelia:pyroclastic_bomb" : id);
            final ResourceLocation texture = id.equals("belbelia:lava") ? TFCVHelpers.identifier("textures/particle/lava.png") : TextureAtlas.LOCATION_PARTICLES;
            int frames = 0, visible = 0;
            // Ticks until the engine holds no particles, for at most 400 ticks; frames counts the
            // ticks run.
            while (!mc.particleEngine.getParticles().isEmpty() && frames++ < 400)
            {
                game.step(1);
                final List<Vertex> quads = drawn(texture);
                // Four vertices per quad, so the count must be a multiple of 4.
                assertEquals(0, quads.size() % 4, id);
                assertTrue(quads.stream().allMatch(sprite), id + " draws its sprite");
                // A frame counts as visible when any vertex has alpha above 0; more than two such
                // frames are required.
                if (quads.stream().anyMatch(v -> v.alpha() > 0)) visible++;
                // The red, green and blue distances from 90, 80 and 70 may sum to at most 30: 100,
                // 85, 70 sums to 15 and passes, while 110, 95, 70 sums to 35 and fails.
                if (o instanceof SmokeTrailOptions || o instanceof VolcanoSmokeOptions || o instanceof PlumeOptions || o instanceof PyroclasticFlowOptions)
                    assertTrue(quads.stream().allMatch(v -> Math.abs(v.red() - 90) + Math.abs(v.green() - 80) + Math.abs(v.blue() - 70) <= 30), id + " draws its colour");
            }
            // An empty engine shows the particle ended within the bound, and more than 5 frames
            // shows it ticked for a while rather than vanishing at once.
            assertTrue(mc.particleEngine.getParticles().isEmpty() && frames > 5, id + " ends after ticking");
            assertTrue(visible > 2, id + " drawn visibly");
        }
    }

    @Test
    @Order(1)
    void plumeAndSmokeParticlesMoveOnlyByTheirOwnRiseEachTick()
    {
        Config.CLIENT.volcanoSmokeCount.set(1.0);
        final Vec3 at = game.player().position().add(4, 2, 0);
        for (ParticleOptions o : List.<ParticleOptions>of(new VolcanoSmokeOptions(at.x, at.y, at.z, false, 60, 5, 5, Color.GRAY, 1, false, 0, 0, 1, 0),
            new PlumeOptions(at.x, at.y, at.z, 0, 0, 0, 5, 60, 5, 5, Color.GRAY, 1, false, 0, 0, 1, 0)))
        {
            mc.particleEngine.clearParticles();
            mc.level.addParticle(o, at.x, at.y, at.z, 0, 0, 0);
            // One tick before the particle is read back from the engine.
            game.step(1);
            final Particle p = mc.particleEngine.getParticles().get(0);
            // riseSpeed is read from the particle's own field, whichever of the two classes it is.
            final double riseSpeed = p instanceof PlumeParticle plume ? plume.riseSpeed : ((VolcanoSmokeParticle) p).riseSpeed;
            for (int tick = 0; tick < 20; tick++)
            {
                final double y = p.getBoundingBox().minY;
                game.step(1);
                final double rise = p.getBoundingBox().minY - y;
                // The bottom of the box must climb each tick by more than 0 and at most riseSpeed,
                // with 1e-9 for rounding; any other upward motion would push it past riseSpeed.
                assertTrue(rise > 0 && rise <= riseSpeed + 1e-9, p + " rose " + rise + " of " + riseSpeed);
            }
        }
    }

    @Test
    @Order(2)
    void geyserParticlesBombsAshWoodAndMineralSheetsDrawTheirOwnTextures()
    {
        final BlockPos p = game.player().blockPosition();
        // Two geyser particles 3 blocks either side of the player and 3 up, differing only in
        // their boolean.
        game.level().addFreshEntity(new GeyserParticle(game.level(), p.getX() + 3, p.getY() + 3, p.getZ(), true, 8));
        game.level().addFreshEntity(new GeyserParticle(game.level(), p.getX() - 3, p.getY() + 3, p.getZ(), false, 8));
        // The bomb starts 4 blocks above the ground, 3 blocks south of the player.
        game.level().addFreshEntity(new PyroclasticBomb(game.level(), p.getX(), game.level().getHeight(Heightmap.Types.MOTION_BLOCKING, p.getX(), p.getZ() + 3) + 4, p.getZ() + 3));
        // A lava and a water geyser particle in the same frame (each draws its own block), a bomb, a hematite (TFC's ore)
        // and a galena (the mod's mineral) sheet that the sneaking player puts on stone blocks
        final List<BlockPos> sheets = List.of(p.offset(0, 1, -3), p.offset(2, 1, -3));
        for (String ore : List.of("tfc:ore/normal_hematite", "belbelia:ore/galena"))
        {
            // The hematite sheet goes 3 north at the player's x and the galena one 2 east of it;
            // each stands on a stone block set just below its spot.
            final BlockPos stone = sheets.get(ore.startsWith("tfc") ? 0 : 1).below();
            game.level().setBlockAndUpdate(stone, Blocks.STONE.defaultBlockState());
            game.player().setShiftKeyDown(true);
            game.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(ore)), 4));
            // Uses the 4 ores in hand on the stone's top face while sneaking.
            game.player().gameMode.useItemOn(game.player(), game.level(), game.player().getItemInHand(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(stone), Direction.UP, stone, false));
        }
        game.player().setShiftKeyDown(false);
        // Ash piles of 1, 4 and 8 layers and a petrified log on the ground ahead
        final List<BlockState> blocks = List.of(ash(1), ash(4), ash(8), TFCVBlocks.PETRIFIED_WOOD.get().defaultBlockState());
        // Four spots 2 blocks apart, at x offsets -3, -1, 1 and 3 and 5 blocks south, each at its
        // column's heightmap y, the first position above the ground.
        final List<BlockPos> at = IntStream.range(0, blocks.size()).mapToObj(i -> p.offset(2 * i - 3, 0, 5)).map(b -> b.atY(game.level().getHeight(Heightmap.Types.MOTION_BLOCKING, b.getX(), b.getZ()))).toList();
        for (int i = 0; i < blocks.size(); i++) game.level().setBlockAndUpdate(at.get(i), blocks.get(i));
        // After one frame, entity quads come from the last buffer batch and block quads from the
        // block atlas draws.
        game.step(1);
        final List<Vertex> entities = drawn(null), chunks = drawn(TextureAtlas.LOCATION_BLOCKS);
        for (String texture : List.of("geyser_lava", "geyser_water", "pyroclastic_bomb", "mineral/hematite_", "mineral/galena_", "volcanic_ash", "petrified_wood", "petrified_wood_top"))
        {
            final String block = "belbelia:block/" + texture;
            // A name ending in _ stands for two numbered sprites, such as mineral/hematite_0 and
            // _1; either one matches.
            final Predicate<Vertex> sprite = block.endsWith("_") ? inSprite(TextureAtlas.LOCATION_BLOCKS, block + "0").or(inSprite(TextureAtlas.LOCATION_BLOCKS, block + "1"))
                : inSprite(TextureAtlas.LOCATION_BLOCKS, block);
            // Each texture must appear in at least one quad of either list.
            assertTrue(quads(entities, sprite).count() + quads(chunks, sprite).count() > 0, block + " drawn");
        }
        final Predicate<Vertex> missing = inSprite(TextureAtlas.LOCATION_BLOCKS, TextureAtlas.MISSING.toString());
        // Only the entity quads are checked here; the block quads are checked per block below.
        assertEquals(0, quads(entities, missing).count(), "the entities and sheets draw no missing sprite");
        for (int i = 0; i < blocks.size() + sheets.size(); i++)
        {
            final BlockPos pos = i < blocks.size() ? at.get(i) : sheets.get(i - blocks.size());
            // The block's quads: those whose centre lies on the block's faces
            final List<Vertex> block = quads(chunks, v -> true).filter(q -> pos.equals(BlockPos.containing((q.get(0).x + q.get(2).x) / 2 - q.get(0).nx * 1e-3,
                (q.get(0).y + q.get(2).y) / 2 - q.get(0).ny * 1e-3, (q.get(0).z + q.get(2).z) / 2 - q.get(0).nz * 1e-3))).flatMap(List::stream).toList();
            // (the sheets are drawn by their block entity renderer; their block model, through its loader, draws no cube)
            assertTrue((i >= blocks.size() || !block.isEmpty()) && quads(block, missing).count() == 0, game.level().getBlockState(pos) + " drawn without the missing sprite");
            // An ash pile is as high as its layers: 2 pixels each
            final float top = i >= blocks.size() ? 0 : blocks.get(i).hasProperty(PileBlock.LAYERS) ? blocks.get(i).getValue(PileBlock.LAYERS) / 8f : 1;
            // The highest vertex is the block's top: 1 layer gives y + 0.125, 4 give + 0.5, and 8
            // give a full block, as the petrified log does. Sheets get 0 and are skipped.
            if (top > 0) assertEquals(pos.getY() + top, block.stream().map(v -> v.y).max(Float::compare).orElseThrow(), 1e-4, blocks.get(i).toString());
        }
    }

    /** The quads (four vertices each) all of whose vertices match. */
    static java.util.stream.Stream<List<Vertex>> quads(List<Vertex> vertices, Predicate<Vertex> match)
    {
        // Makes vertices.size() / 4 quads; a leftover of fewer than four vertices is ignored.
        return IntStream.range(0, vertices.size() / 4).mapToObj(q -> vertices.subList(q * 4, q * 4 + 4)).filter(q -> q.stream().allMatch(match));
    }

    static BlockState ash(int layers)
    {
        return TFCVBlocks.VOLCANIC_ASH.get().defaultBlockState().setValue(PileBlock.LAYERS, layers);
    }

    @Test
    @Order(3)
    void charredBlocksAreTessellatedWithTheBurntTint()
    {
        // Coarse dirt is the mod's charrable soil; one block burnt, one beside it not
        final BlockState dirt = TFCBlocks.SOIL.get(SoilBlockType.COARSE_DIRT).get(SoilBlockType.Variant.LOAM).get().defaultBlockState();
        // burnt is 2 east, 1 up and 2 south of the player; plain is 2 further east.
        final BlockPos burnt = game.player().blockPosition().offset(2, 1, 2), plain = burnt.east(2);
        // CHARRED is set to 8 on the burnt block; the plain one keeps its default.
        game.level().setBlockAndUpdate(burnt, dirt.setValue(TFCVBlockStateProperties.CHARRED, 8));
        game.level().setBlockAndUpdate(plain, dirt);
        game.step(1);
        final List<Vertex> blocks = drawn(TextureAtlas.LOCATION_BLOCKS);
        // The tint test is red above green above blue; every face of the burnt block must pass it
        // and every face of the plain block must fail it.
        final Predicate<Vertex> tinted = v -> v.red() > v.green() && v.green() > v.blue();
        for (BlockPos pos : List.of(burnt, plain))
        {
            // The quads of the block: half a block inwards from their centre
            final List<Vertex> quads = IntStream.range(0, blocks.size() / 4).mapToObj(q -> blocks.subList(q * 4, q * 4 + 4)).filter(q -> pos.equals(BlockPos.containing(
                (q.get(0).x + q.get(2).x - q.get(0).nx) / 2, (q.get(0).y + q.get(2).y - q.get(0).ny) / 2, (q.get(0).z + q.get(2).z - q.get(0).nz) / 2)))
                .map(q -> q.get(0)).toList();
            // Each block must draw all 6 faces.
            assertEquals(6, quads.size(), pos + " faces");
            assertTrue(quads.stream().allMatch(pos == burnt ? tinted : tinted.negate()), pos + " tint");
        }
    }

    /** The camera's yaw, pitch, roll and field of view that the frame's events returned. */
    static double[] camera()
    {
        return new double[] {mc.lastYaw(), mc.lastPitch(), mc.lastRoll(), mc.lastFov()};
    }

    @Test
    @Order(4)
    void aTremorShakesTheCameraAndItsSoundsReachTheClient()
    {
        // Without a tremor the camera is still (the field of view settles first, G22)
        game.step(100);
        // Three more frames must leave all four values unchanged.
        final double[] still = camera();
        game.step(3);
        assertArrayEquals(still, camera());

        // The operator widens the tremor radius so that the nearest volcano shakes the player at spawn
        Config.COMMON.tremorInnerRadius.set(200);
        assertTrue(game.command("tfcv tremor triggerNearest 10").get(0).startsWith("Triggered tremor"));
        // moved[k] counts the frames in which yaw, pitch, roll or fov changed.
        final int[] moved = new int[4];
        List<String> sounds = List.of();
        // Runs for up to 1500 frames and stops once every value has moved in more than 20 frames
        // and the eruption sound has played.
        for (int frame = 0; frame < 1500 && !(IntStream.of(moved).min().getAsInt() > 20 && sounds.contains("belbelia:ambient.volcano_eruption")); frame++)
        {
            final double[] before = camera();
            game.step(1);
            for (int k = 0; k < 4; k++) if (camera()[k] != before[k]) moved[k]++;
            sounds = mc.getSoundManager().played().stream().map(s -> s.sound().toString()).toList();
        }
        assertTrue(IntStream.of(moved).min().getAsInt() > 20, "yaw, pitch, roll and fov move");
        assertTrue(sounds.contains("belbelia:ambient.tremor") || sounds.contains("belbelia:ambient.earthquake"), sounds.toString());
        assertTrue(sounds.contains("belbelia:ambient.volcano_eruption"), sounds.toString());

        // With the screen effects at zero the angles ease back, 80 % of the offset staying each frame; with the shake
        // turned off the field of view does too
        for (Runnable off : List.<Runnable>of(() -> mc.options.screenEffectScale().set(0.0), () -> Config.CLIENT.enableScreenShake.set(false)))
        {
            off.run();
            // One frame is skipped before the measured pair.
            game.step(1);
            final double[] before = camera();
            game.step(1);
            // Roll must still be off zero, or the easing could not be seen.
            assertTrue(Math.abs(before[2]) > 1e-3, "still shaken");
            // Roll eases toward 0, keeping 0.8 of the last frame's value, so 2.0 becomes 1.6.
            assertEquals(0.8 * before[2], camera()[2], 1e-4);
            // Only with the shake off does the field of view ease toward 70 in the same way: 80
            // becomes 78.
            if (!Config.CLIENT.enableScreenShake.get()) assertEquals(70 + 0.8 * (before[3] - 70), camera()[3], 1e-4);
        }
    }
}
