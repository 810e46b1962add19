// Stand-in for FML FMLLoadCompleteEvent: mod-bus event posted by the launcher for the last loading step, when every mod has been set up.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLLoadCompleteEvent extends Event {
    public FMLLoadCompleteEvent() {
    }
}
