// Stand-in for TFC TFCBlocks: registers TFC's rock, ore, magma, soil, wood and torch blocks.
package net.dries007.tfc.common.blocks;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

import net.dries007.tfc.common.blocks.rock.Ore;
import net.dries007.tfc.common.blocks.rock.Rock;
import net.dries007.tfc.common.blocks.soil.SoilBlockType;
import net.dries007.tfc.common.blocks.wood.ExtendedRotatedPillarBlock;
import net.dries007.tfc.common.blocks.wood.Wood;

public final class TFCBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("tfc");

    public static final Map<Rock, Map<Rock.BlockType, DeferredBlock<Block>>> ROCK_BLOCKS = new EnumMap<>(Rock.class);
    public static final Map<Rock, Map<Ore, Map<Ore.Grade, DeferredBlock<Block>>>> GRADED_ORES = new EnumMap<>(Rock.class);
    public static final Map<Rock, DeferredBlock<Block>> MAGMA_BLOCKS = new EnumMap<>(Rock.class);
    public static final Map<SoilBlockType, Map<SoilBlockType.Variant, DeferredBlock<Block>>> SOIL = new EnumMap<>(SoilBlockType.class);
    public static final Map<Wood, Map<Wood.BlockType, DeferredBlock<Block>>> WOODS = new EnumMap<>(Wood.class);

    public static final DeferredBlock<TFCTorchBlock> TORCH = BLOCKS.register("torch", () -> new TFCTorchBlock(ExtendedProperties.of().noCollission(), ParticleTypes.SMALL_FLAME));
    public static final DeferredBlock<TFCWallTorchBlock> WALL_TORCH = BLOCKS.register("wall_torch", () -> new TFCWallTorchBlock(ExtendedProperties.of().noCollission(), ParticleTypes.SMALL_FLAME));

    static {
        for (Rock rock : Rock.values()) {
            Map<Rock.BlockType, DeferredBlock<Block>> types = new EnumMap<>(Rock.BlockType.class);
            for (Rock.BlockType type : Rock.BlockType.values()) {
                // These rock blocks are plain Blocks with only strength and tool settings. TFC's
                // rock blocks have more behaviour of their own, such as collapsing.
                float strength = type == Rock.BlockType.GRAVEL ? 0.6f : type == Rock.BlockType.COBBLE ? 2.0f : 1.5f;
                types.put(type, BLOCKS.register("rock/" + type.getSerializedName() + "/" + rock.getSerializedName(),
                    () -> new Block(BlockBehaviour.Properties.of().strength(strength).requiresCorrectToolForDrops())));
            }
            ROCK_BLOCKS.put(rock, types);

            Map<Ore, Map<Ore.Grade, DeferredBlock<Block>>> ores = new EnumMap<>(Ore.class);
            // Ores that are not graded get no block here. TFC also registers a block per rock for
            // each of them.
            for (Ore ore : Ore.values()) {
                if (!ore.isGraded()) {
                    continue;
                }
                Map<Ore.Grade, DeferredBlock<Block>> grades = new EnumMap<>(Ore.Grade.class);
                for (Ore.Grade grade : Ore.Grade.values()) {
                    grades.put(grade, BLOCKS.register("ore/" + grade.getSerializedName() + "_" + ore.getSerializedName() + "/" + rock.getSerializedName(),
                        () -> new Block(BlockBehaviour.Properties.of().strength(3.0f).requiresCorrectToolForDrops())));
                }
                ores.put(ore, grades);
            }
            GRADED_ORES.put(rock, ores);

            if (rock.isIgneous()) {
                MAGMA_BLOCKS.put(rock, BLOCKS.register("rock/magma/" + rock.getSerializedName(),
                    () -> new Block(BlockBehaviour.Properties.of().strength(0.5f).lightLevel(s -> 3).requiresCorrectToolForDrops())));
            }
        }

        for (SoilBlockType type : SoilBlockType.values()) {
            Map<SoilBlockType.Variant, DeferredBlock<Block>> variants = new EnumMap<>(SoilBlockType.Variant.class);
            for (SoilBlockType.Variant variant : SoilBlockType.Variant.values()) {
                variants.put(variant, BLOCKS.register(type.getSerializedName() + "/" + variant.getSerializedName(), () -> type.create(variant)));
            }
            SOIL.put(type, variants);
        }

        for (Wood wood : Wood.values()) {
            Map<Wood.BlockType, DeferredBlock<Block>> types = new EnumMap<>(Wood.BlockType.class);
            // Each wood has only a log and leaves here. TFC registers many more blocks per wood.
            types.put(Wood.BlockType.LOG, BLOCKS.register("wood/log/" + wood.getSerializedName(),
                () -> new ExtendedRotatedPillarBlock(BlockBehaviour.Properties.of().strength(2.0f).ignitedByLava())));
            types.put(Wood.BlockType.LEAVES, BLOCKS.register("wood/leaves/" + wood.getSerializedName(),
                () -> new Block(BlockBehaviour.Properties.of().strength(0.2f).noOcclusion().ignitedByLava())));
            WOODS.put(wood, types);
        }
    }

    private TFCBlocks() {}

    public static Block rock(Rock rock, Rock.BlockType type) {
        return ROCK_BLOCKS.get(rock).get(type).get();
    }

    public static Block soil(SoilBlockType type, SoilBlockType.Variant variant) {
        return SOIL.get(type).get(variant).get();
    }

    public static Block wood(Wood wood, Wood.BlockType type) {
        return WOODS.get(wood).get(type).get();
    }
}
