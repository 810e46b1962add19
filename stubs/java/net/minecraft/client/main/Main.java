// Stand-in for Minecraft's client Main with the NeoForge loader's part: loads the mods, opens a single-player world and runs it.
package net.minecraft.client.main;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.dries007.tfc.TerraFirmaCraft;
import net.dries007.tfc.world.TFCChunkGenerator;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RecipesUpdatedEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;

/**
 * The single-player game. {@code main} reads {@code --gameDir <dir>} (default ./run) and {@code --seed <n>},
 * then ticks 20 times a second; each line on stdin is a command typed by the player, {@code stop} saves and exits.
 * <p>
 * Tests drive the same game in-process: {@link #start}, {@link #step}, {@link #command}, {@link #stop}.
 * As in a real client, the mods, their configs and FMLPaths (from the first start's game folder) and the client
 * are set up once per JVM, on the first start; every start opens the world in its game folder on a new integrated
 * server, whose server configs load from {@code saves/world/serverconfig}.
 * Game-bus listeners the mods added while they were constructed therefore stay, and are not added twice.
 * Starts must be sequential: {@link #stop} one game before starting the next.
 */
public final class Main {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";
    private static final String PLAYER_NAME = "Player";
    private static final String WORLD_NAME = "world";

    private static final List<ModContainer> MODS = new ArrayList<>();
    private static Minecraft client;
    private static Main running;

    private final MinecraftServer server;
    private final ServerPlayer player;
    private boolean stopped;

    /**
     * Only --gameDir and --seed are read and there is no window; Minecraft's Main parses its many
     * launcher options and opens the game window.
     */
    public static void main(String[] args) {
        Path gameDir = Path.of("run");
        Long seed = null;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                gameDir = Path.of(args[++i]);
            } else if (args[i].equals("--seed") && !args[i + 1].isBlank()) {
                seed = parseSeed(args[++i].trim());
            }
        }
        Main game = start(gameDir, seed != null ? seed : new Random().nextLong());
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                LOGGER.warn("stdin closed", e);
            }
            lines.add("stop");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (!line.isBlank()) {
                    game.command(line);
                }
                if (game.stopped) {
                    System.exit(0);
                }
            }
            game.step(1);
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                LockSupport.parkNanos(wait);
            } else if (wait < -1_000_000_000L) {
                next = System.nanoTime();
            }
        }
    }

    private static long parseSeed(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return text.hashCode();
        }
    }

    /** Loads the mods on the first call, then opens (creates or loads) the world in {@code gameDir}. */
    public static synchronized Main start(Path gameDir, long seed) {
        if (running != null) {
            throw new IllegalStateException("A game is running; stop() it before starting another");
        }
        if (client == null) {
            FMLPaths.setup(gameDir);
            loadMods();
        }
        running = new Main(gameDir, seed);
        return running;
    }

    private static void loadMods() {
        FMLEnvironment.dist = Dist.CLIENT;
        // class init registers the vanilla entries before the mods add theirs
        Objects.requireNonNull(Blocks.AIR);
        Objects.requireNonNull(Items.AIR);
        Objects.requireNonNull(Fluids.EMPTY);
        Objects.requireNonNull(EntityType.PLAYER);
        FireBlock.bootStrap();

        // TFC is constructed first, then the class-path mods in the order found; FML instead sorts
        // mods by their declared dependencies.
        IEventBus tfcBus = BusBuilder.builder().build();
        ModContainer tfc = new ModContainer("tfc", tfcBus);
        ModList.get().add(tfc);
        MODS.add(tfc);
        new TerraFirmaCraft(tfc, tfcBus);
        for (Map.Entry<String, String> mod : findMods().entrySet()) {
            IEventBus bus = BusBuilder.builder().build();
            ModContainer container = new ModContainer(mod.getKey(), bus);
            ModList.get().add(container);
            MODS.add(container);
            construct(mod.getValue(), container);
        }

        Path configDir = FMLPaths.CONFIGDIR.get();
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.STARTUP, configDir);
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, configDir);
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, configDir);

        for (Registry<?> registry : registries()) {
            for (ModContainer mod : MODS) {
                mod.getEventBus().post(new RegisterEvent(registry.key(), registry));
            }
        }
        // These are posted to one mod after another on this thread; FML dispatches these setup
        // events to different mods in parallel.
        postToMods(FMLCommonSetupEvent::new);
        postToMods(RegisterPayloadHandlersEvent::new);
        postToMods(RegisterCapabilitiesEvent::new);

        client = new Minecraft(new Options());
        postToMods(FMLClientSetupEvent::new);
        postToMods(EntityRenderersEvent.RegisterRenderers::new);
        ModelEvent.RegisterGeometryLoaders geometryLoaders = new ModelEvent.RegisterGeometryLoaders();
        postToMods(() -> geometryLoaders);
        client.getBlockRenderer().setGeometryLoaders(geometryLoaders.getLoaders());
        postToMods(() -> new RegisterParticleProvidersEvent(client.particleEngine));
        RegisterClientReloadListenersEvent reloadListeners = new RegisterClientReloadListenersEvent();
        postToMods(() -> reloadListeners);
        // Each listener runs once here, with no resource packs; Minecraft runs them through its
        // resource manager's prepare and apply stages on every resource reload.
        reloadListeners.getListeners().forEach(PreparableReloadListener::reload);
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            BuildCreativeModeTabContentsEvent contents = new BuildCreativeModeTabContentsEvent(tab);
            postToMods(() -> contents);
            tab.getDisplayItems().addAll(contents.getEntries());
        }
        postToMods(FMLLoadCompleteEvent::new);
        LOGGER.info("Loaded mods {}", MODS.stream().map(ModContainer::getModId).toList());
    }

    private static void postToMods(Supplier<? extends Event> event) {
        for (ModContainer mod : MODS) {
            mod.getEventBus().post(event.get());
        }
    }

    /** Block first, item second, then every other built-in registry. */
    private static List<Registry<?>> registries() {
        List<Registry<?>> registries = new ArrayList<>(List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM));
        for (Field field : BuiltInRegistries.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && Registry.class.isAssignableFrom(field.getType())) {
                try {
                    Registry<?> registry = (Registry<?>) field.get(null);
                    if (!registries.contains(registry)) {
                        registries.add(registry);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return registries;
    }

    /** Every {@code [[mods]]} modId of every mods.toml, with the class that carries {@code @Mod(modId)} beside it. */
    private static Map<String, String> findMods() {
        Map<String, String> mods = new LinkedHashMap<>();
        try {
            Enumeration<URL> tomls = Main.class.getClassLoader().getResources(MODS_TOML);
            while (tomls.hasMoreElements()) {
                URL toml = tomls.nextElement();
                List<Config> entries;
                try (Reader in = new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8)) {
                    entries = new TomlParser().parse(in).get("mods");
                }
                Map<String, String> classes = modClasses(toml);
                for (Config entry : entries == null ? List.<Config>of() : entries) {
                    String modId = entry.get("modId");
                    String className = classes.get(modId);
                    if (className == null) {
                        throw new IllegalStateException("No @Mod(\"" + modId + "\") class beside " + toml);
                    }
                    mods.put(modId, className);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods;
    }

    /** Scans the class files of the class path entry that holds the mods.toml for {@code @Mod} (without loading them). */
    private static Map<String, String> modClasses(URL toml) throws IOException {
        String url = toml.toString();
        String rootUrl = url.substring(0, url.length() - MODS_TOML.length());
        Map<String, String> found = new LinkedHashMap<>();
        if (rootUrl.startsWith("jar:")) {
            Path jar = Path.of(URI.create(rootUrl.substring(4, rootUrl.length() - 2)));
            try (FileSystem fs = FileSystems.newFileSystem(jar)) {
                scan(fs.getPath("/"), found);
            }
        } else {
            scan(Path.of(URI.create(rootUrl)), found);
        }
        return found;
    }

    private static void scan(Path root, Map<String, String> found) throws IOException {
        List<Path> classes;
        try (Stream<Path> files = Files.walk(root)) {
            classes = files.filter(p -> p.toString().endsWith(".class")).toList();
        }
        for (Path file : classes) {
            try (InputStream in = Files.newInputStream(file)) {
                ClassReader reader = new ClassReader(in);
                reader.accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        if (!descriptor.equals(MOD_ANNOTATION)) {
                            return null;
                        }
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String name, Object value) {
                                if (name.equals("value")) {
                                    found.put((String) value, reader.getClassName().replace('/', '.'));
                                }
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            }
        }
    }

    /** Calls the mod's constructor, giving each parameter by its type (IEventBus, ModContainer, Dist), as FML does. */
    private static void construct(String className, ModContainer container) {
        try {
            Class<?> modClass = Class.forName(className, true, Main.class.getClassLoader());
            Constructor<?> ctor = modClass.getConstructors()[0];
            Class<?>[] types = ctor.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (types[i] == IEventBus.class) {
                    args[i] = container.getEventBus();
                } else if (types[i] == ModContainer.class) {
                    args[i] = container;
                } else if (types[i] == Dist.class) {
                    args[i] = FMLEnvironment.dist;
                } else {
                    throw new IllegalStateException("Mod constructor parameter not supported: " + types[i]);
                }
            }
            ctor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + container.getModId(), e);
        }
    }

    private Main(Path gameDir, long seed) {
        long worldSeed = storedSeed(gameDir.resolve("saves").resolve(WORLD_NAME), seed);
        server = new MinecraftServer(gameDir, WORLD_NAME, worldSeed, key -> new TFCChunkGenerator(worldSeed, key == Level.NETHER));
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, server.getWorldPath().resolve("serverconfig"));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher(), CommandBuildContext.EMPTY));
        // Here ServerStarting comes before each LevelEvent.Load, and no ServerAboutToStartEvent is
        // posted; NeoForge fires ServerAboutToStart, then loads the levels, then fires
        // ServerStarting.
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        for (ServerLevel level : server.getAllLevels()) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        }
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));

        ServerLevel overworld = server.overworld();
        overworld.getChunk(0, 0);
        int y = overworld.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0);
        player = new ServerPlayer(server, overworld, PLAYER_NAME);
        // Spawns on the surface at block (0, 0), whereas Minecraft places a new player near the
        // level's shared spawn point.
        player.setPos(0.5, y, 0.5);
        server.getPlayerList().placeNewPlayer(player);
        followPlayer();
        NeoForge.EVENT_BUS.post(new RecipesUpdatedEvent(server.getRecipeManager()));
    }

    /** The seed a world folder was made with (its level.dat), else the given one. */
    private static long storedSeed(Path worldPath, long seed) {
        Path file = worldPath.resolve("level.dat");
        try {
            CompoundTag data = Files.exists(file) ? NbtIo.read(file) : null;
            // Reads a top-level Seed tag, whereas vanilla's level.dat keeps the seed under
            // Data.WorldGenSettings.seed.
            return data != null && data.contains("Seed") ? data.getLong("Seed") : seed;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Keeps the client's level and player on the server player's level. */
    private void followPlayer() {
        ServerLevel level = player.serverLevel();
        if (client.level == null || client.level.mirror() != level) {
            ClientLevel clientLevel = new ClientLevel(level);
            client.setLevel(clientLevel);
            client.setPlayer(new LocalPlayer(clientLevel, player));
        }
    }

    /** Runs {@code ticks} game ticks: the server tick, then the client's frame. */
    public void step(int ticks) {
        for (int i = 0; i < ticks && !stopped; i++) {
            server.tickServer(() -> true);
            followPlayer();
            // Renders one frame per tick at partialTick 1, so interpolated positions equal the
            // current ones; Minecraft renders frames independently of ticks, at fractional partial
            // ticks.
            client.frame(1.0f);
        }
    }

    /** Runs a command as the player (a leading "/" is optional); returns the chat lines it produced. */
    public List<String> command(String line) {
        String command = line.strip();
        if (command.startsWith("/")) {
            command = command.substring(1);
        }
        if (command.equals("stop")) {
            stop();
            return List.of();
        }
        int before = client.getConnection().chatLog().size();
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        List<String> chat = client.getConnection().chatLog();
        return chat.subList(before, chat.size());
    }

    public MinecraftServer server() {
        return server;
    }

    /** The overworld. */
    public ServerLevel level() {
        return server.overworld();
    }

    public ServerPlayer player() {
        return player;
    }

    /** Unloads the levels, stops the server and saves the world folder; the mods stay loaded for the next start. */
    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        // The level unloads come before ServerStopping and no ServerStoppedEvent follows; NeoForge
        // fires ServerStopping first, unloads the levels after saving, then fires ServerStopped.
        for (ServerLevel level : server.getAllLevels()) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        }
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.saveAll();
        client.setPlayer(null);
        client.setLevel(null);
        synchronized (Main.class) {
            running = null;
        }
    }
}
