// Stand-in for TFC ExtendedProperties: block properties plus the block entity type a block creates.
package net.dries007.tfc.common.blocks;

import java.util.function.Supplier;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;

import org.jetbrains.annotations.Nullable;

/**
 * Only some Properties setters are forwarded here. TFC's class also holds further block settings,
 * such as flammability.
 */
public class ExtendedProperties {
    private final BlockBehaviour.Properties properties;
    @Nullable
    private Supplier<? extends BlockEntityType<?>> blockEntityType;

    private ExtendedProperties(BlockBehaviour.Properties properties) {
        this.properties = properties;
    }

    public static ExtendedProperties of() {
        return new ExtendedProperties(BlockBehaviour.Properties.of());
    }

    public BlockBehaviour.Properties properties() {
        return properties;
    }

    public ExtendedProperties mapColor(MapColor color) {
        properties.mapColor(color);
        return this;
    }

    public ExtendedProperties sound(SoundType sound) {
        properties.sound(sound);
        return this;
    }

    public ExtendedProperties strength(float strength) {
        properties.strength(strength);
        return this;
    }

    public ExtendedProperties instrument(NoteBlockInstrument instrument) {
        properties.instrument(instrument);
        return this;
    }

    public ExtendedProperties requiresCorrectToolForDrops() {
        properties.requiresCorrectToolForDrops();
        return this;
    }

    public ExtendedProperties randomTicks() {
        properties.randomTicks();
        return this;
    }

    public ExtendedProperties noCollission() {
        properties.noCollission();
        return this;
    }

    public ExtendedProperties noOcclusion() {
        properties.noOcclusion();
        return this;
    }

    public ExtendedProperties blockEntity(Supplier<? extends BlockEntityType<?>> type) {
        this.blockEntityType = type;
        return this;
    }

    @Nullable
    public BlockEntityType<?> blockEntity() {
        return blockEntityType == null ? null : blockEntityType.get();
    }
}
