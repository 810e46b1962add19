// Stand-in for FML ConfigTracker: reads each registered config's TOML file, writes it back with defaults and fixes, and tells the mod.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.neoforged.fml.event.config.ModConfigEvent;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigTracker.class);

    private final Map<String, ModConfig> configs = new LinkedHashMap<>();
    private final Set<ModConfig> loaded = Collections.newSetFromMap(new IdentityHashMap<>());

    /** A config registered again under the same file name (a mod constructed anew) replaces the old one. */
    public synchronized void trackConfig(ModConfig config) {
        // A second config under a file name already taken silently replaces the first here,
        // whereas FML's tracker logs the conflict and throws.
        configs.put(config.getFileName(), config);
    }

    private synchronized List<ModConfig> getConfigs(ModConfig.Type type) {
        List<ModConfig> result = new ArrayList<>();
        for (ModConfig config : configs.values()) {
            if (config.getType() == type) {
                result.add(config);
            }
        }
        return result;
    }

    /** Loads every config of this type from configDir; a config loaded before is reloaded and gets Reloading instead of Loading. */
    public void loadConfigs(ModConfig.Type type, Path configDir) {
        for (ModConfig config : getConfigs(type)) {
            loadConfig(config, configDir.resolve(config.getFileName()));
        }
    }

    /**
     * The file is read only when loadConfigs runs; FML's tracker also watches config files and
     * reloads them when they change, which nothing here does.
     */
    private void loadConfig(ModConfig config, Path file) {
        boolean exists = Files.isRegularFile(file);
        CommentedConfig data = exists ? read(file) : TomlFormat.newConfig();
        IConfigSpec.Correction correction = config.getSpec().correct(data);
        if (!exists || correction.fixes() > 0) {
            if (exists) {
                LOGGER.warn("Config file {} had {} missing or invalid entries; rewriting it", file, correction.fixes());
            }
            write(file, correction.config());
        }
        config.getSpec().acceptConfig(correction.config());
        boolean first;
        synchronized (this) {
            first = loaded.add(config);
        }
        ModConfigEvent event = first ? new ModConfigEvent.Loading(config) : new ModConfigEvent.Reloading(config);
        config.getContainer().getEventBus().post(event);
    }

    private static CommentedConfig read(Path file) {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new TomlParser().parse(reader);
        } catch (IOException | ParsingException e) {
            LOGGER.warn("Config file {} could not be read, using defaults: {}", file, e.getMessage());
            return TomlFormat.newConfig();
        }
    }

    private static void write(Path file, CommentedConfig data) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                new TomlWriter().write(data, writer);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not write config file " + file, e);
        }
    }
}
