// Stand-in for Minecraft SoundManager: nothing is heard; every sound the client is told to play is kept in a list.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
    private final List<PlayedSound> played = new ArrayList<>();

    public synchronized void play(PlayedSound sound) {
        played.add(sound);
    }

    public synchronized List<PlayedSound> played() {
        return List.copyOf(played);
    }

    public synchronized void clear() {
        played.clear();
    }

    public record PlayedSound(ResourceLocation sound, SoundSource source, double x, double y, double z, float volume, float pitch, long seed) {
    }
}
