/*
 * Declares the mod's sound events in a deferred register under the "belbelia" namespace and wraps
 * each holder in an Id record. It also defines tick lengths for those sounds, at 20 ticks per
 * second. The register must be attached to a mod event bus for the holders to resolve.
 */
package belbelia.client;

import net.dries007.tfc.util.registry.RegistryHolder;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import belbelia.util.TFCVHelpers;

public class TFCVSounds
{
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "belbelia");

    /**
     * All durations are in ticks; for example, 83 seconds × 20 = 1660 ticks for the windy lava
     * flow sound.
     */
    public static final int TICKS_PER_SECOND                     = 20;
    public static final int DURATION_TREMOR_SOUND                = TICKS_PER_SECOND * 10;
    public static final int DURATION_TREMOR_UNDERWATER_SOUND     = TICKS_PER_SECOND * 7;
    public static final int DURATION_EARTHQUAKE_SOUND            = TICKS_PER_SECOND * 14;
    public static final int DURATION_LAVA_FLOW_BUBBLY_SOUND      = TICKS_PER_SECOND * 60;
    public static final int DURATION_LAVA_FLOW_WINDY_SOUND       = TICKS_PER_SECOND * 83;
    public static final int DURATION_VOLCANO_ERUPTION_SOUND      = TICKS_PER_SECOND * 15;

    /**
     * Uses SOUNDS, which is declared above the Id fields; static fields initialize in textual
     * order, so this order must be kept. createVariableRangeEvent makes the audible range scale
     * with playback volume.
     */
    public static Id register(String name)
    {
        return new Id(SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(TFCVHelpers.identifier(name))));
    }

    // Ambient sounds
    public static final Id TREMOR          = register("ambient.tremor");
    public static final Id TREMOR_UNDERWATER = register("ambient.tremor_underwater");
    public static final Id EARTHQUAKE      = register("ambient.earthquake");
    public static final Id LAVA_FLOW_BUBBLY = register("ambient.lava_flow_bubbly");
    public static final Id LAVA_FLOW_WINDY = register("ambient.lava_flow_windy");
    public static final Id VOLCANO_ERUPTION = register("ambient.volcano_eruption");

    /**
     * Holder of a registered {@link SoundEvent} that can be queued up as a sound to be played.
     *
     * @param holder the registered {@link SoundEvent}
     */
    public record Id(DeferredHolder<SoundEvent, SoundEvent> holder) implements RegistryHolder<SoundEvent, SoundEvent> {}
}
