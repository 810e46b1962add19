// Stand-in for Minecraft ParticleEngine: providers by particle type (sprite sets read from assets/<ns>/particles/<id>.json), ticking and drawing live particles.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class ParticleEngine {
    /**
     * Here this cap is shared by all particles in a single queue; the game keeps a separate queue
     * of this size for each render type.
     */
    public static final int MAX_PARTICLES = 16384;
    private static final Logger LOGGER = LogUtils.getLogger();

    private final TextureManager textureManager;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ParticleType<?>, SpriteSet> spriteSets = new HashMap<>();
    private final Deque<Particle> particles = new ArrayDeque<>();
    private final List<Particle> pending = new ArrayList<>();
    private ClientLevel level;

    public ParticleEngine(TextureManager textureManager) {
        this.textureManager = textureManager;
    }

    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
        clearParticles();
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        SpriteSet sprites = loadSpriteSet(type);
        spriteSets.put(type, sprites);
        providers.put(type, registration.create(sprites));
    }

    public @Nullable SpriteSet getSpriteSet(ParticleType<?> type) {
        return spriteSets.get(type);
    }

    public boolean hasProvider(ParticleType<?> type) {
        return providers.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public @Nullable Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        if (provider == null || level == null) {
            return null;
        }
        Particle particle = provider.createParticle(options, level, x, y, z, xd, yd, zd);
        if (particle != null) {
            add(particle);
        }
        return particle;
    }

    public void add(Particle particle) {
        pending.add(particle);
    }

    public void tick() {
        flushPending();
        Iterator<Particle> it = particles.iterator();
        while (it.hasNext()) {
            Particle particle = it.next();
            if (particle.isAlive()) {
                particle.tick();
            }
            if (!particle.isAlive()) {
                it.remove();
            }
        }
        flushPending();
    }

    private void flushPending() {
        if (pending.isEmpty()) {
            return;
        }
        List<Particle> added = new ArrayList<>(pending);
        pending.clear();
        for (Particle particle : added) {
            if (particles.size() >= MAX_PARTICLES) {
                particles.removeFirst();
            }
            particles.addLast(particle);
        }
    }

    public void render(Camera camera, float partialTicks) {
        Map<ParticleRenderType, List<Particle>> byType = new LinkedHashMap<>();
        for (Particle particle : particles) {
            if (particle.isAlive()) {
                byType.computeIfAbsent(particle.getRenderType(), t -> new ArrayList<>()).add(particle);
            }
        }
        Tesselator tesselator = Tesselator.getInstance();
        for (Map.Entry<ParticleRenderType, List<Particle>> entry : byType.entrySet()) {
            ParticleRenderType type = entry.getKey();
            if (type == ParticleRenderType.NO_RENDER) {
                continue;
            }
            BufferBuilder builder = type.begin(tesselator, textureManager);
            boolean draw = builder != null;
            if (builder == null) {
                builder = new BufferBuilder(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
            }
            // Particles whose type gives no builder are still rendered here, into a buffer that is
            // never drawn; the game does not render them at all.
            for (Particle particle : entry.getValue()) {
                particle.render(builder, camera, partialTicks);
            }
            if (draw) {
                MeshData mesh = builder.build();
                if (mesh != null) {
                    BufferUploader.drawWithShader(mesh);
                }
            }
            type.end(tesselator);
        }
    }

    public List<Particle> getParticles() {
        List<Particle> all = new ArrayList<>(particles);
        all.addAll(pending);
        return all;
    }

    public String countParticles() {
        // Pending particles are counted too; the game counts only the live ones.
        return String.valueOf(particles.size() + pending.size());
    }

    public void clearParticles() {
        particles.clear();
        pending.clear();
    }

    private SpriteSet loadSpriteSet(ParticleType<?> type) {
        TextureAtlas atlas = textureManager.getAtlas(TextureAtlas.LOCATION_PARTICLES);
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        if (id != null) {
            String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
            // Texture lists are read from the classpath once, when the type is registered; the
            // game reads them from resource packs on each resource reload.
            try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(path)) {
                if (in != null) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (json.has("textures")) {
                        for (JsonElement texture : json.getAsJsonArray("textures")) {
                            sprites.add(atlas.getSprite(ResourceLocation.parse(texture.getAsString())));
                        }
                    }
                } else {
                    LOGGER.warn("Missing particle texture list {} for particle type {}", path, id);
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Could not read the particle texture list of {}: {}", id, e.toString());
            }
        }
        if (sprites.isEmpty()) {
            sprites.add(atlas.getSprite(TextureAtlas.MISSING));
        }
        return new ListSpriteSet(sprites);
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    private record ListSpriteSet(List<TextureAtlasSprite> sprites) implements SpriteSet {
        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            // The index is guarded and clamped here, and a lifetime of 0 gives the first sprite;
            // the game divides without a guard. For age 20, lifetime 8 and 4 sprites, 20*3/8 = 7
            // is clamped to 3, where the game's index would be out of range.
            int index = lifetime <= 0 ? 0 : age * (sprites.size() - 1) / lifetime;
            return sprites.get(Math.max(0, Math.min(sprites.size() - 1, index)));
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return sprites.get(random.nextInt(sprites.size()));
        }
    }
}
