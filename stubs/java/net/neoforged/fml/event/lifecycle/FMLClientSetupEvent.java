// Stand-in for FML FMLClientSetupEvent: mod-bus event posted by the launcher for the client-only setup step after registration.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    public FMLClientSetupEvent() {
    }
}
