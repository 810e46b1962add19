/*
 * Registers the mod's client-side hooks and computes a procedural earthquake-style camera shake.
 * init attaches one-time setup and registration listeners to the mod event bus, and the two
 * viewport listeners to the NeoForge game bus, where the game fires ViewportEvent. The
 * registration listeners do several jobs: they assign render layers, register a geometry loader,
 * entity and block entity renderers and particle providers, and add a colormap reload listener
 * that feeds TFCVColors. setupCameraAngles and setupFov read the shake state in ClientShakeData:
 * strength, elapsed time, duration, epicenter and radii. They write their smoothed offsets back
 * into the same static fields, so each call eases from the previous result.
 */
package belbelia.client;

import net.dries007.tfc.client.ColorMapReloadListener;
import net.dries007.tfc.world.noise.Noise2D;
import net.dries007.tfc.world.noise.OpenSimplex2D;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import belbelia.client.particles.AshParticle;
import belbelia.client.particles.GeyserOptions;
import belbelia.client.particles.GeyserParticle;
import belbelia.client.particles.PlumeParticleFactory;
import belbelia.client.particles.PyroclasticBombParticle;
import belbelia.client.particles.PyroclasticBombSeedParticle;
import belbelia.client.particles.PyroclasticFlowParticleFactory;
import belbelia.client.particles.SmokeParticle;
import belbelia.client.particles.SmokeTrailParticleFactory;
import belbelia.client.particles.TFCVParticles;
import belbelia.client.particles.VolcanoSmokeParticleFactory;
import belbelia.client.render.blockentity.MineralSheetBlockEntityRenderer;
import belbelia.client.render.blockentity.MineralSheetBlockModel;
import belbelia.client.render.entity.GeyserParticleRenderer;
import belbelia.client.render.entity.PyroclasticBombRenderer;
import belbelia.common.TFCVCreativeTabs;
import belbelia.common.blockentities.TFCVBlockEntities;
import belbelia.common.blocks.TFCVBlocks;
import belbelia.common.entities.TFCVEntities;
import belbelia.config.Config;
import belbelia.network.ClientShakeData;
import belbelia.util.TFCVHelpers;

public class ClientEventHandler
{
    /**
     * Mod-bus listeners handle lifecycle and registration events, while the camera and FOV
     * handlers go on the game bus. Listeners are chosen by the event type in each method
     * reference.
     */
    public static void init(IEventBus modEventBus)
    {
        final IEventBus forgeEventBus = NeoForge.EVENT_BUS;

        modEventBus.addListener(ClientEventHandler::clientSetup);
        modEventBus.addListener(ClientEventHandler::registerModelLoaders);
        modEventBus.addListener(ClientEventHandler::registerEntityRenderers);
        modEventBus.addListener(ClientEventHandler::registerParticleFactories);
        modEventBus.addListener(ClientEventHandler::registerClientReloadListeners);
        modEventBus.addListener(TFCVCreativeTabs::onBuildCreativeTab);

        forgeEventBus.addListener(ClientEventHandler::setupCameraAngles);
        forgeEventBus.addListener(ClientEventHandler::setupFov);
    }

    public static void clientSetup(FMLClientSetupEvent event)
    {
        // Cutout discards transparent pixels without blending, while translucent blends partially
        // transparent pixels. The geyser blocks get translucent and the rest get cutout.
        final RenderType cutout = RenderType.cutout();
        final RenderType translucent = RenderType.translucent();

        ItemBlockRenderTypes.setRenderLayer(TFCVBlocks.PYROCLASTIC_BOMB.get(), cutout);
        ItemBlockRenderTypes.setRenderLayer(TFCVBlocks.MINERAL_SHEET.get(), cutout);

        ItemBlockRenderTypes.setRenderLayer(TFCVBlocks.GEYSER_LAVA.get(), translucent);
        ItemBlockRenderTypes.setRenderLayer(TFCVBlocks.GEYSER_WATER.get(), translucent);

        ItemBlockRenderTypes.setRenderLayer(TFCVBlocks.VOLCANIC_ASH.get(), cutout);
    }

    public static void registerModelLoaders(ModelEvent.RegisterGeometryLoaders event)
    {
        event.register(TFCVHelpers.identifier("mineral_sheet"), MineralSheetBlockModel.INSTANCE);
    }

    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event)
    {
        event.registerEntityRenderer(TFCVEntities.PYROCLASTIC_BOMB.get(), PyroclasticBombRenderer::new);

        // NoopRenderer draws nothing, so the geyser and pyroclastic flow entities have no visible
        // model of their own.
        event.registerEntityRenderer(TFCVEntities.GEYSER.get(), NoopRenderer::new);
        event.registerEntityRenderer(TFCVEntities.GEYSER_PARTICLE.get(), GeyserParticleRenderer::new);

        event.registerEntityRenderer(TFCVEntities.PYROCLASTIC_FLOW.get(), NoopRenderer::new);
        event.registerEntityRenderer(TFCVEntities.PYROCLASTIC_FLOW_SEGMENT.get(), NoopRenderer::new);

        event.registerBlockEntityRenderer(
                TFCVBlockEntities.MINERAL_SHEET.get(),
                ctx -> new MineralSheetBlockEntityRenderer()
        );
    }

    public static void registerParticleFactories(RegisterParticleProvidersEvent event)
    {
        event.registerSpriteSet(TFCVParticles.ASH.get(), AshParticle.Provider::new);
        event.registerSpriteSet(TFCVParticles.SMOKE.get(), SmokeParticle.Provider::new);
        event.registerSpriteSet(TFCVParticles.PYROCLASTIC_BOMB.get(), PyroclasticBombParticle.Provider::new);

        // registerSpecial takes a ready provider with no sprite set, so this emitter particle is
        // not given a texture through this registration.
        event.registerSpecial(TFCVParticles.PYROCLASTIC_BOMB_EMITTER.get(), new PyroclasticBombSeedParticle.Provider());

        event.registerSpriteSet(TFCVParticles.SMOKE_TRAIL.get(), SmokeTrailParticleFactory::new);
        event.registerSpriteSet(TFCVParticles.PYROCLASTIC_FLOW.get(), PyroclasticFlowParticleFactory::new);
        event.registerSpriteSet(TFCVParticles.VOLCANO_SMOKE.get(), VolcanoSmokeParticleFactory::new);
        event.registerSpriteSet(TFCVParticles.VOLCANO_PLUME.get(), PlumeParticleFactory::new);
        // The provider ignores the sprite set and the velocity arguments and casts the options to
        // GeyserOptions. This particle type must therefore be spawned with GeyserOptions, or the
        // cast throws ClassCastException.
        event.registerSpriteSet(TFCVParticles.GEYSER.get(), spriteSet -> (opts, level, x, y, z, dx, dy, dz) ->
            new GeyserParticle(level, x, y, z, ((GeyserOptions) opts).startSize(), ((GeyserOptions) opts).isLava()));
    }

    @SuppressWarnings("deprecation")
    public static void registerClientReloadListeners(RegisterClientReloadListenersEvent event)
    {
        // On resource reload, the colormap at BURNT_GRASS_COLORS_LOCATION is loaded and its pixel
        // array is handed to TFCVColors.setBurntGrassColors, which replaces the burnt grass color
        // cache.
        event.registerReloadListener(new ColorMapReloadListener(
                TFCVColors::setBurntGrassColors,
                TFCVColors.BURNT_GRASS_COLORS_LOCATION));
    }

    /**
     * Layered noise used for the organic motion of the camera shake.
     */
    public static final Noise2D shakeNoise = new OpenSimplex2D(42)
            .octaves(3)
            .spread(0.08)
              .clampedScaled(-1, 1)
            .add(new OpenSimplex2D(69).octaves(2).spread(0.15).clampedScaled(-0.6, 0.6));

    /**
     * Adds offsets to the yaw, pitch and roll the game has already computed, rather than replacing
     * them. Every early-exit path still applies the decayed previous offset, so the camera never
     * jumps back to neutral.
     */
    public static void setupCameraAngles(ViewportEvent.ComputeCameraAngles event)
    {
        final Minecraft mc = Minecraft.getInstance();
        final LocalPlayer player = mc.player;

        /*
           ===================
            RESET CONDITIONS
           ===================

           Reset camera when:
           - game is paused
           - player is null
           - shake is disabled
           - player left ground
         */

        if (player == null || mc.isPaused() || !Config.CLIENT.enableScreenShake.get() || !player.onGround())
        {
            // Stored offsets shrink by 20% per call instead of being zeroed, so a 5° yaw becomes
            // 4°, then 3.2°, and so on. This also runs while paused or in the air.
            ClientShakeData.LAST_YAW   *= 0.8F;
            ClientShakeData.LAST_PITCH *= 0.8F;
            ClientShakeData.LAST_ROLL  *= 0.8F;

            event.setYaw(event.getYaw() + ClientShakeData.LAST_YAW);
            event.setPitch(event.getPitch() + ClientShakeData.LAST_PITCH);
            event.setRoll(event.getRoll() + ClientShakeData.LAST_ROLL);
            return;
        }

        // screenEffectScale is the game's accessibility slider; values at or below 0.01 are
        // treated as off and take the same decay path.
        final double scale = mc.options.screenEffectScale().get();
        if (scale <= 0.01)
        {
            // no shake, smoothly return to neutral
            ClientShakeData.LAST_YAW   *= 0.8F;
            ClientShakeData.LAST_PITCH *= 0.8F;
            ClientShakeData.LAST_ROLL  *= 0.8F;

            event.setYaw(event.getYaw() + ClientShakeData.LAST_YAW);
            event.setPitch(event.getPitch() + ClientShakeData.LAST_PITCH);
            event.setRoll(event.getRoll() + ClientShakeData.LAST_ROLL);
            return;
        }

        /*
           ======================
            READ SHAKE CONTEXT
           ======================

           BASE = overall strength
           TIME = time since shake started
           DURATION = total duration
         */

        final float base     = ClientShakeData.BASE;
        final float time     = ClientShakeData.TIME;
        // tNorm is the fraction of the shake already elapsed. For example, TIME 30 and DURATION
        // 120 give 0.25, and most terms below fade as it approaches 1.
        final float tNorm    = ClientShakeData.TIME / ClientShakeData.DURATION;

        // =============================
        // Direction from epicenter
        // =============================

        final float dx = (float)(player.getX() - ClientShakeData.SURFACE_X);
        final float dz = (float)(player.getZ() - ClientShakeData.SURFACE_Z);
        final float dist = Mth.sqrt(dx * dx + dz * dz);
        // The 0.0001 floor avoids dividing by zero when the player stands on the epicenter; the
        // direction then comes out as (0, 0).
        final float inv = 1.0f / Math.max(dist, 0.0001f);
        final float dirX = dx * inv;
        final float dirZ = dz * inv;

        // =============================
        // Distance damping (0 at outer)
        // =============================

        final float inner = ClientShakeData.INNER_RADIUS;
        final float outer = ClientShakeData.OUTER_RADIUS;

        final float falloff;
        // Full strength inside INNER_RADIUS, none beyond OUTER_RADIUS, and a cubic curve between.
        // With inner 10, outer 50 and dist 30, t is 0.5, giving 1 - 0.125 = 0.875. This keeps most
        // of the strength until near the outer edge.
        if (dist <= inner)
        {
            falloff = 1f;
        }
        else if (dist >= outer)
        {
            falloff = 0f;
        }
        else
        {
            float t = (dist - inner) / (outer - inner);
            falloff = 1f - (t * t * t); // cubic falloff
        }

        // Beyond the outer radius, offsets only decay, so every term below applies only within the
        // radius.
        if (falloff <= 0f)
        {
            ClientShakeData.LAST_YAW   *= 0.8F;
            ClientShakeData.LAST_PITCH *= 0.8F;
            ClientShakeData.LAST_ROLL  *= 0.8F;

            event.setYaw(event.getYaw() + ClientShakeData.LAST_YAW);
            event.setPitch(event.getPitch() + ClientShakeData.LAST_PITCH);
            event.setRoll(event.getRoll() + ClientShakeData.LAST_ROLL);
            return;
        }

        // =============================
        // Shock Startup Spike
        // =============================

        float startupKick = 0f;
        // The kick drops linearly from 0.7 × falloff at tNorm 0 to zero at 0.12. For example,
        // tNorm 0.06 gives spike 0.5 and a kick of 0.35 × falloff.
        if (tNorm <= 0.12f)
        {
            float spike = 1f - (tNorm / 0.12f); // startup time fraction = 0.12f
            startupKick = spike * falloff * 0.7f;
        }

        // =============================
        // Initial P-Wave High Frequency Jitter
        // =============================

        float pWave = 0f;
        // The P-wave is a fast sine at 12 radians per time unit, scaled by BASE and fading
        // linearly to zero at tNorm 0.15. Unlike the S-wave, it is not scaled by distance falloff.
        if (tNorm <= 0.15f) // P-wave time fraction = 0.15f
        {
            float pIntensity = base * (1f - (tNorm / 0.15f));
            pWave = pIntensity * (float) Math.sin(time * 12f); // speed = 12.0f
        }

        // =============================
        // S-Wave Main Volcanic Shake
        // =============================

        float sWave =
                base
                        * (float) Math.pow(1f - tNorm, 2.5)
                        * (1f + 0.1f * (float) Math.sin(time * 0.3f)); // turbulence = 0.1f, waveSpeed = 0.3f

        // At this point sWave equals BASE × (1 - tNorm)^2.5 with ±10% slow modulation. For
        // example, at tNorm 0.5 the power term is about 0.177.
        sWave *= falloff; // attenuate by distance

        // Add startup kick to main wave
        sWave += startupKick;

        // Directional epicenter pulse
        float kick =
                1.2f
                        * (float) Math.exp(-tNorm * 9f)
                        * (1f - tNorm * tNorm * tNorm);

        // Projects the horizontal direction from the epicenter with X weighted more than Z. The
        // result is zero at the epicenter and ranges from about -0.72 to 0.72.
        float directional =
                dirX * 0.6f + dirZ * 0.4f;

        // The pulse kick is 1.2 at tNorm 0 and about 0.49 at tNorm 0.1. It is added without
        // falloff or BASE, so its size depends only on time and direction.
        sWave += kick * directional;

        // Final Eruption Tectonic Shift Rumble
        sWave += kick * 0.4f * (float) Math.sin(tNorm * 40.0f); // kick * 0.4f (not affected by base)

        // =============================
        // Combine P-Wave and S-Wave before extra amplification
        // =============================

        float shake = pWave + sWave;

        // =============================
        // Amplification with screen effect scale
        // =============================

        final double maxDeg = 6.0f; // maximum angle in degrees

        // Converts the combined shake to degrees. A shake of 1 with the slider at 0.5 gives 1 × 6
        // × 0.5 = 3°.
        float amplitude =
                shake               // base value
                        * (float) maxDeg    // shake power
                        * (float) scale;    // screen effect scale option

        // =============================
        // Noise-based organic motion layer (no randomness)
        // =============================

        float noiseTime = mc.level.getGameTime() + time;
        // The noise input combines world game time with shake time, and is sped up by BASE. With y
        // fixed at 0, the 2D noise is sampled along a single line.
        float noiseValue = (float) shakeNoise.noise(
                noiseTime * (1f + base * 2f),
                0
        );

        // =============================
        // Dynamic frequency modulation (tectonic rhythm)
        // =============================

        float freq = Mth.lerp(tNorm, 2.5f, 0.3f);
        // Oscillation speeds slide from fast to slow across the shake. For example, yaw frequency
        // is 2.5 at tNorm 0, 1.4 at 0.5 and 0.3 at 1.
        float freqPitch = Mth.lerp(tNorm, 1.8f, 0.12f);
        float freqRoll = Mth.lerp(tNorm, 2.2f, 0.25f);

        // noise jitter (small organic deviation)
        float jitter = (1f - tNorm) * 0.5f * noiseValue;

        // final smooth rotations (with subtle noise + directional bias)
        double yaw =
                amplitude * Math.sin(time * freq) +
                        kick * directional +
                        jitter;

        // Pitch uses 60% of the amplitude, and noise phase-shifts its sine rather than adding to
        // it directly.
        double pitch =
                amplitude * 0.6f * Math.sin(time * freqPitch + noiseValue * 0.5) +
                        jitter * 0.5f;

        // Roll carries a constant tilt of directional × 0.5, not scaled by kick or time, so it
        // persists while the player stays within the outer radius.
        double roll =
                amplitude * Math.sin(time * freqRoll + noiseValue) +
                        directional * 0.5f +
                        jitter;

        // =============================
        // Smooth interpolation (no snap)
        // =============================

        final float lerpSpeed = 0.25f;

        // Each call moves 25% of the way toward the target offset. Starting at 0 with a target of
        // 4, the offset becomes 1, then 1.75, then about 2.31, so sudden target changes do not
        // snap the camera.
        float smoothYaw   = ClientShakeData.LAST_YAW   + ((float) yaw   - ClientShakeData.LAST_YAW)  * lerpSpeed;
        float smoothPitch = ClientShakeData.LAST_PITCH + ((float) pitch - ClientShakeData.LAST_PITCH) * lerpSpeed;
        float smoothRoll  = ClientShakeData.LAST_ROLL  + ((float) roll  - ClientShakeData.LAST_ROLL) * lerpSpeed;

        // Stored so that the next call, including any decay branch, continues from the value just
        // applied.
        ClientShakeData.LAST_YAW   = smoothYaw;
        ClientShakeData.LAST_PITCH = smoothPitch;
        ClientShakeData.LAST_ROLL  = smoothRoll;

        event.setYaw(event.getYaw() + smoothYaw);
        event.setPitch(event.getPitch() + smoothPitch);
        event.setRoll(event.getRoll() + smoothRoll);
    }

    /**
     * Fov fake shake
     */
    public static void setupFov(ViewportEvent.ComputeFov event)
    {
        final Minecraft mc = Minecraft.getInstance();
        final LocalPlayer player = mc.player;

        // Same reset rule as the camera angles: the last FOV offset decays by 20% per call and is
        // still applied.
        if (player == null || mc.isPaused() || !Config.CLIENT.enableScreenShake.get() || !player.onGround())
        {
            ClientShakeData.LAST_FOV *= 0.8F;
            event.setFOV(event.getFOV() + ClientShakeData.LAST_FOV);
            return;
        }

        // Only time is read here; BASE and the distance to the epicenter do not affect the FOV
        // pulse.
        float tNorm = ClientShakeData.TIME / ClientShakeData.DURATION;

        // S-wave style kick
        float kick =
                0.9F
                        * (float) Math.exp(-tNorm * 6.0F)
                        * (1.0F - tNorm * tNorm * tNorm);

        // At tNorm 0, kick is 0.9 and shock is 0.225, so the field of view widens by about 0.2
        // degrees. The shock then falls off twice as fast as kick, since both carry exp(-6 tNorm).
        float shock = kick * 0.25F * (float) Math.exp(-tNorm * 6.0F);

        // A small oscillation of up to ±0.072 at the start that wobbles the FOV as the pulse
        // fades.
        float inertia = kick * 0.08F * (float) Math.sin(tNorm * 25.0F);

        float fovOffset = shock + inertia;

        // smooth interpolation
        float smoothFov =
                ClientShakeData.LAST_FOV
                        + (fovOffset - ClientShakeData.LAST_FOV) * 0.25F;

        // Eased by the same 25% per call as the angles, and stored for the next call.
        ClientShakeData.LAST_FOV = smoothFov;

        event.setFOV(event.getFOV() + smoothFov);
    }

    /**
     * Linear interpolation with alpha last: alpha 0 returns a, 1 returns b, and 0.5 the midpoint.
     * Mth.lerp takes the factor as its first argument instead.
     */
    public static float lerp(float a, float b, float alpha)
    {
        return a + (b - a) * alpha;
    }
}
