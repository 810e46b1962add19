// Stand-in for FML FMLCommonSetupEvent: mod-bus event posted by the launcher for the common setup step after registration.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
    public FMLCommonSetupEvent() {
    }
}
