// Stand-in for Minecraft SoundManager: nothing is heard; a sound the client is told to play is kept in a list when assets/<ns>/sounds.json lists its event with sound files that exist.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
    private final List<PlayedSound> played = new ArrayList<>();
    private final Map<ResourceLocation, Boolean> audible = new HashMap<>();

    public synchronized void play(PlayedSound sound) {
        if (audible.computeIfAbsent(sound.sound(), SoundManager::hasFiles)) {
            played.add(sound);
        }
    }

    private static boolean hasFiles(ResourceLocation event) {
        ClassLoader loader = SoundManager.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream("assets/" + event.getNamespace() + "/sounds.json")) {
            JsonObject entry = in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject(event.getPath());
            if (entry == null || entry.getAsJsonArray("sounds").isEmpty()) {
                return false;
            }
            for (JsonElement sound : entry.getAsJsonArray("sounds")) {
                // Every entry is checked as a sound file, including entries that Minecraft would
                // resolve as a reference to another event.
                ResourceLocation file = ResourceLocation.parse(sound.isJsonObject() ? sound.getAsJsonObject().get("name").getAsString() : sound.getAsString());
                if (loader.getResource("assets/" + file.getNamespace() + "/sounds/" + file.getPath() + ".ogg") == null) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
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
