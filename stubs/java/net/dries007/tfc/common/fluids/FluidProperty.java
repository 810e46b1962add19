// Stand-in for TFC FluidProperty: a block state property naming which fluid (or none) a block holds.
package net.dries007.tfc.common.fluids;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;

public class FluidProperty extends Property<FluidProperty.FluidKey> {
    private final List<FluidKey> keys;

    private FluidProperty(String name, List<FluidKey> keys) {
        super(name, FluidKey.class);
        this.keys = Collections.unmodifiableList(keys);
    }

    /** Elements are fluids or {@link TFCFluids.FluidId}s (their source fluid is held). */
    public static FluidProperty create(String name, Stream<?> fluids) {
        List<FluidKey> keys = new ArrayList<>();
        fluids.forEach(o -> {
            if (o instanceof TFCFluids.FluidId id) {
                keys.add(new FluidKey(keys.size(), id.name(), id.source()));
            } else if (o instanceof Fluid fluid) {
                ResourceLocation rl = BuiltInRegistries.FLUID.getKey(fluid);
                keys.add(new FluidKey(keys.size(), rl == null ? "fluid" + keys.size() : rl.getPath(), fluid));
            } else {
                throw new IllegalArgumentException("Not a fluid: " + o);
            }
        });
        return new FluidProperty(name, keys);
    }

    public FluidKey keyFor(Fluid fluid) {
        Fluid source = normalize(fluid);
        for (FluidKey key : keys) {
            if (key.fluid() == source) {
                return key;
            }
        }
        throw new IllegalArgumentException("Fluid " + fluid + " is not in property " + getName());
    }

    public boolean canContain(Fluid fluid) {
        Fluid source = normalize(fluid);
        for (FluidKey key : keys) {
            if (key.fluid() == source) {
                return true;
            }
        }
        return false;
    }

    private static Fluid normalize(Fluid fluid) {
        return fluid instanceof FlowingFluid flowing ? flowing.getSource() : fluid;
    }

    @Override
    public Collection<FluidKey> getPossibleValues() {
        return keys;
    }

    @Override
    public String getName(FluidKey value) {
        return value.name();
    }

    @Override
    public Optional<FluidKey> getValue(String value) {
        return keys.stream().filter(k -> k.name().equals(value)).findFirst();
    }

    public record FluidKey(int index, String name, Fluid fluid) implements Comparable<FluidKey> {
        public Fluid getFluid() {
            return fluid;
        }

        @Override
        public int compareTo(FluidKey other) {
            return Integer.compare(index, other.index);
        }
    }
}
