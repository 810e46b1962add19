// Stand-in for NeoForge ICapabilityProvider: gives the capability object T of an object O for a context C, or null.
package net.neoforged.neoforge.capabilities;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    @Nullable
    T getCapability(O object, C context);
}
