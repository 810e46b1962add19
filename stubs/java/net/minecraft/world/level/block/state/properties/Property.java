// Stand-in for Minecraft Property: a named, finite set of values a block or fluid state can take.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final Class<T> clazz;
    private final String name;
    private Integer hash;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public abstract Collection<T> getPossibleValues();

    public abstract String getName(T value);

    public abstract Optional<T> getValue(String value);

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return clazz;
    }

    @Override
    public String toString() {
        // Always begins with Property here; Minecraft's Guava-built string begins with the
        // subclass name and prints the full value class.
        return "Property{name=" + name + ", clazz=" + clazz.getSimpleName() + ", values=" + getPossibleValues() + "}";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof Property<?> p && clazz.equals(p.clazz) && name.equals(p.name);
    }

    @Override
    public final int hashCode() {
        if (hash == null) {
            hash = generateHashCode();
        }
        return hash;
    }

    public int generateHashCode() {
        return 31 * clazz.hashCode() + name.hashCode();
    }
}
