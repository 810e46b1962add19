// Stand-in for Minecraft MinecraftServer: the integrated server; holds the overworld and the nether, ticks them and saves the world folder with its player.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import com.mojang.logging.LogUtils;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final CommandSource CONSOLE = message -> System.out.println(message.getString());

    private final Path gameDir;
    private final Path worldPath;
    private final long seed;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList(this);
    private final RecipeManager recipeManager = new RecipeManager();
    private final Thread serverThread = Thread.currentThread();
    private int tickCount;
    @Nullable
    private final CompoundTag loadedPlayerTag;

    public MinecraftServer(Path gameDir, String worldName, long seed, Function<ResourceKey<Level>, ChunkGenerator> generators) {
        this.gameDir = gameDir;
        this.worldPath = gameDir.resolve("saves").resolve(worldName);
        CompoundTag levelData = null;
        try {
            Files.createDirectories(worldPath);
            Path file = worldPath.resolve("level.dat");
            if (Files.exists(file)) {
                levelData = NbtIo.read(file);
            }
        } catch (IOException e) {
            LOGGER.error("Could not read level.dat of {}", worldPath, e);
        }
        this.loadedPlayerTag = levelData != null && levelData.contains("Player") ? levelData.getCompound("Player") : null;
        this.seed = levelData != null && levelData.contains("Seed") ? levelData.getLong("Seed") : seed;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, DimensionType.OVERWORLD_TYPE, generators.apply(Level.OVERWORLD), worldPath));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, DimensionType.NETHER_TYPE, generators.apply(Level.NETHER), worldPath.resolve("DIM-1")));
        if (levelData != null) {
            long time = levelData.getLong("Time");
            long dayTime = levelData.getLong("DayTime");
            for (ServerLevel level : levels.values()) {
                level.setGameTime(time);
                level.setDayTime(dayTime);
                level.getGameRules().load(levelData.getCompound("GameRules"));
            }
            overworld().setRaining(levelData.getBoolean("raining"));
        }
    }

    public long getWorldSeed() {
        return seed;
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    /** The single-player world's player as level.dat last saved it (with its "Dimension"), or null. */
    @Nullable
    public CompoundTag getLoadedPlayerTag() {
        return loadedPlayerTag;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return new ArrayList<>(levels.values());
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Path getServerDirectory() {
        return gameDir;
    }

    public Path getWorldPath() {
        return worldPath;
    }

    public Commands getCommands() {
        return commands;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public CommandSourceStack createCommandSourceStack() {
        // Commands from this source run at the origin and print to standard output, whereas
        // Minecraft places the server's source at the world spawn.
        return new CommandSourceStack(CONSOLE, Vec3.ZERO, overworld(), 4, null, this);
    }

    public int getTickCount() {
        return tickCount;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /**
     * Unlike Minecraft, no periodic autosave happens during ticks; the world is written only when
     * saveAll is called.
     */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        for (ServerLevel level : getAllLevels()) {
            level.tick(hasTimeLeft);
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    public void saveAll() {
        for (ServerLevel level : getAllLevels()) {
            level.save();
        }
        ServerLevel overworld = overworld();
        CompoundTag data = new CompoundTag();
        data.putLong("Seed", seed);
        data.putLong("Time", overworld.getGameTime());
        data.putLong("DayTime", overworld.getDayTime());
        data.putBoolean("raining", overworld.isRaining());
        data.put("GameRules", overworld.getGameRules().createTag());
        for (ServerPlayer player : playerList.getPlayers()) {
            CompoundTag tag = player.saveWithoutId(new CompoundTag());
            tag.putString("Dimension", player.serverLevel().dimension().location().toString());
            data.put("Player", tag);
        }
        try {
            NbtIo.write(data, worldPath.resolve("level.dat"));
        } catch (IOException e) {
            LOGGER.error("Could not write level.dat of {}", worldPath, e);
        }
    }

    @Override
    public String toString() {
        return "MinecraftServer{" + worldPath + "}";
    }
}
