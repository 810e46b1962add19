// Stand-in for TFC TFCSounds: TFC's sound events.
package net.dries007.tfc.client;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TFCSounds {
    /**
     * Only one sound event is registered here. TFC registers many more.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "tfc");

    public static final DeferredHolder<SoundEvent, SoundEvent> ROCK_SLIDE_LONG = SOUNDS.register("block.rock_slide_long", SoundEvent::createVariableRangeEvent);

    private TFCSounds() {}
}
