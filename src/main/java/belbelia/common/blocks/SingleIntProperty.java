/*
 * Defines a block-state integer property with exactly one possible value, fixed at construction.
 * Parsing accepts only the decimal form of that value. Equality and hashing include the value
 * alongside the base name check, so two instances with the same name but different values stay
 * distinct.
 */
package belbelia.common.blocks;

import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.world.level.block.state.properties.Property;

public class SingleIntProperty extends Property<Integer> {
    private final int value;
    private final ImmutableSet<Integer> values;

    protected SingleIntProperty(String name, int value) {
        super(name, Integer.class);
        this.value = value;
        this.values = ImmutableSet.of(value);
    }

    public static SingleIntProperty create(String name, int value) {
        return new SingleIntProperty(name, value);
    }

    @Override
    public Collection<Integer> getPossibleValues() {
        return this.values;
    }

    @Override
    public Optional<Integer> getValue(String input) {
        // Any other number, or text that is not a number, gives an empty result instead of an
        // exception.
        try {
            int parsed = Integer.parseInt(input);
            return parsed == this.value ? Optional.of(this.value) : Optional.empty();
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }

    @Override
    public String getName(Integer v) {
        return v.toString();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            if (other instanceof SingleIntProperty prop && super.equals(other)) {
                // Beyond the base check on name and type, the fixed values must match.
                return this.value == prop.value;
            } else {
                return false;
            }
        }
    }

    @Override
    public int generateHashCode() {
        // Combines the base hash with the fixed value, matching what equals compares.
        return 31 * super.generateHashCode() + Integer.hashCode(this.value);
    }

    public int getFixedValue() {
        return value;
    }
}
