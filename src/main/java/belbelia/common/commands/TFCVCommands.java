/*
 * Registers an operator-only "/tfcv" command tree whose branches either export maps around the
 * calling player or inspect, clear and start tremors at known volcano centers. Export branches
 * hand the player's position and a radius to asynchronous exporters and report right away. Tremor
 * branches read and write two per-dimension maps: TremorEvent.ACTIVE holds running tremors keyed
 * by center position, and TremorEvent.VOLCANO_CENTERS holds the known centers with their type id.
 * Each trigger helper resolves the player, filters that dimension's centers, discards Geyser
 * entities near the candidate centers, and picks loaded centers by distance from their surface
 * position. It then creates a TremorEvent with a random peak (peak passed as NaN) or a fixed one,
 * and puts it into ACTIVE, replacing any tremor already at that position.
 */
package belbelia.common.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import belbelia.common.entities.Geyser;
import belbelia.config.Config;
import belbelia.util.TremorEvent;
import belbelia.util.TremorEvent.VolcanoInfo;
import belbelia.util.regions.ItemRegionHelperExporter;
import belbelia.util.regions.RockRegionHelperExporter;

import static com.mojang.brigadier.arguments.BoolArgumentType.bool;
import static com.mojang.brigadier.arguments.BoolArgumentType.getBool;
import static com.mojang.brigadier.arguments.FloatArgumentType.floatArg;
import static com.mojang.brigadier.arguments.FloatArgumentType.getFloat;
import static com.mojang.brigadier.arguments.IntegerArgumentType.getInteger;
import static com.mojang.brigadier.arguments.IntegerArgumentType.integer;

/**
 * Holds no state; every member is static and works only on the shared TremorEvent maps and the
 * level passed in.
 */
public class TFCVCommands {

    /**
     * Builds the whole tree in one register call; the peak arguments read
     * Config.COMMON.maxTremorIntensity here, so their upper bound is fixed when the commands are
     * registered.
     */
    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher,
                                        CommandBuildContext context) {

        dispatcher.register(
                Commands.literal("tfcv")
                        .requires(source -> source.hasPermission(2))

                        .then(Commands.literal("export")
                                .then(Commands.literal("volcanomap")
                                        .then(Commands.argument("radius", integer(1))
                                                .executes(ctx -> {
                                                    // Throws CommandSyntaxException when the source is
                                                    // not a player, for example the server console; the
                                                    // lambda may throw it because Brigadier's Command
                                                    // declares it.
                                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                                    ServerLevel level = player.serverLevel();
                                                    BlockPos playerPos = player.blockPosition();
                                                    int radius = getInteger(ctx, "radius");

                                                    // Returns without waiting for the export, so the
                                                    // success message below is sent before the map is
                                                    // written.
                                                    TremorEvent.exportVolcanoDistanceMapAsync(level, playerPos, radius);

                                                    ctx.getSource().sendSuccess(() ->
                                                                    Component.literal(
                                                                            "Exporting volcano distance map..."),
                                                            false);
                                                    // Returning 1 reports one successful execution to
                                                    // Brigadier whether or not the export later
                                                    // succeeds.
                                                    return 1;
                                                })
                                        )
                                )
                                .then(Commands.literal("intensitymap")
                                        .then(Commands.argument("radius", integer(1))
                                                .executes(ctx -> {
                                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                                    ServerLevel level = player.serverLevel();
                                                    BlockPos playerPos = player.blockPosition();
                                                    int radius = getInteger(ctx, "radius");

                                                    // Same flow as volcanomap, but the player position
                                                    // and radius go to the tremor intensity exporter.
                                                    TremorEvent.exportTremorIntensityMapAsync(level, playerPos, radius);

                                                    ctx.getSource().sendSuccess(() ->
                                                                    Component.literal(
                                                                            "Exporting volcano intensity map..."),
                                                            false);
                                                    return 1;
                                                })
                                        )
                                )
                                .then(Commands.literal("rockmap")
                                        .then(Commands.argument("radius", integer(1))
                                        .then(Commands.argument("extrusive", bool())
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            ServerLevel level = player.serverLevel();
                                            BlockPos playerPos = player.blockPosition();
                                            int radius = getInteger(ctx, "radius");
                                            boolean extrusive = getBool(ctx, "extrusive");

                                            // The extrusive flag is passed through unchanged; the
                                            // exporter decides which rock layer it selects.
                                            RockRegionHelperExporter.exportRockRegionMapAsync(level, playerPos, radius, extrusive);

                                            ctx.getSource().sendSuccess(() ->
                                                            Component.literal(
                                                                    "Exporting rock region map..."),
                                                    false);
                                            return 1;
                                        }))))
                                .then(Commands.literal("lavaregions")
                                        .then(Commands.argument("radius", integer(1))
                                                .executes(ctx -> {
                                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                                    ServerLevel level = player.serverLevel();
                                                    BlockPos playerPos = player.blockPosition();
                                                    int radius = getInteger(ctx, "radius");

                                                    // Lava and hot-spring maps share
                                                    // ItemRegionHelperExporter but use separate export
                                                    // methods.
                                                    ItemRegionHelperExporter.exportLavaRegionMapAsync(level, playerPos, radius);

                                                    ctx.getSource().sendSuccess(() ->
                                                                    Component.literal(
                                                                            "Exporting lava region map..."),
                                                            false);
                                                    return 1;
                                                })
                                        )
                                )
                                .then(Commands.literal("hotsprings")
                                        .then(Commands.argument("radius", integer(1))
                                                .executes(ctx -> {
                                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                                    ServerLevel level = player.serverLevel();
                                                    BlockPos playerPos = player.blockPosition();
                                                    int radius = getInteger(ctx, "radius");

                                                    // Same pattern as lavaregions: the map is centred on
                                                    // the player's block position with the given radius.
                                                    ItemRegionHelperExporter.exportHotSpringsRegionMapAsync(level, playerPos, radius);

                                                    ctx.getSource().sendSuccess(() ->
                                                                    Component.literal(
                                                                            "Exporting hot springs region map..."),
                                                            false);
                                                    return 1;
                                                })
                                        )
                                )
                        )




                        .then(Commands.literal("tremor")

                                .then(Commands.literal("list")
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            ServerLevel level = player.serverLevel();
                                            BlockPos playerPos = player.blockPosition();

                                            // ACTIVE is keyed by dimension, so only tremors in the
                                            // player's own dimension are listed; a null result
                                            // means no tremor was ever stored for this dimension.
                                            var activeTremors = TremorEvent.ACTIVE.get(level.dimension());

                                            if (activeTremors == null || activeTremors.isEmpty()) {
                                                ctx.getSource().sendSuccess(() ->
                                                        Component.literal("No active tremors."), false);
                                                return 1;
                                            }

                                            // The map has no order, so its entries are copied into
                                            // a list that can be sorted.
                                            List<Object2ObjectMap.Entry<BlockPos, TremorEvent>> sortedTremors =
                                                    new ArrayList<>(activeTremors.object2ObjectEntrySet());

                                            // Sorting by squared distance and reversing puts the
                                            // farthest first, so the nearest tremor is printed
                                            // last and ends at the bottom of chat; with squared
                                            // distances 10000 and 400, the 10000 entry prints
                                            // first.
                                            sortedTremors.sort(
                                                    Comparator.comparingDouble((Object2ObjectMap.Entry<BlockPos, TremorEvent> e) ->
                                                            e.getKey().distSqr(playerPos)
                                                    ).reversed()
                                            );

                                            ctx.getSource().sendSuccess(() ->
                                                    Component.literal("Active tremors (closest last):"), false);

                                            for (Object2ObjectMap.Entry<BlockPos, TremorEvent> entry : sortedTremors) {
                                                BlockPos pos = entry.getKey();
                                                TremorEvent tremor = entry.getValue();

                                                // The shown Y is 20 blocks above the surface found
                                                // by findSurfaceY, not the stored center Y.
                                                BlockPos displayPos = pos.atY(TremorEvent.findSurfaceY(level, pos) + 20);

                                                // Looks up the type by exact position match against
                                                // VOLCANO_CENTERS; the trigger helpers key ACTIVE by
                                                // VolcanoInfo.pos(), so those entries normally
                                                // match.
                                                String type = getVolcanoTypeAtPos(level, pos);

                                                // Each line shows the base intensity, the peak, and
                                                // elapsed time against total duration, read directly
                                                // from the tremor's fields.
                                                ctx.getSource().sendSuccess(() ->
                                                        Component.literal(" - Location: "
                                                                + displayPos.toShortString()
                                                                + " | Type: " + type
                                                                + " | Intensity: " + String.format("%.2f", tremor.getBaseIntensity())
                                                                + " | Max Intensity: " + String.format("%.2f", tremor.peak)
                                                                + " | Time: " + tremor.time + "/" + tremor.totalDuration()
                                                        ), false);
                                            }

                                            return 1;
                                        })
                                )

                                .then(Commands.literal("clear")
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            ServerLevel level = player.serverLevel();

                                            // The same per-dimension map is cleared in place, so
                                            // other code holding that map sees it empty.
                                            var activeTremors = TremorEvent.ACTIVE.get(level.dimension());
                                            int count = 0;
                                            // A null map means nothing was stored for this
                                            // dimension; count stays 0 and the "none active"
                                            // message is used.
                                            if (activeTremors != null) {
                                                // Count is taken before clear(), because after it
                                                // the size is 0.
                                                count = activeTremors.size();
                                                // Geysers within 64 blocks of each active center are
                                                // removed first; this must happen before clear(),
                                                // since keySet() is a view of the same map and would
                                                // be empty afterwards.
                                                removeGeysersNearCenters(level, activeTremors.keySet(), 64);
                                                activeTremors.clear();
                                            }

                                            // The message is built once into a final local so the
                                            // sendSuccess lambda can capture it.
                                            final String message = count > 0
                                                    ? "Cleared all " + count + " active tremors."
                                                    : "No tremors are currently active.";

                                            ctx.getSource().sendSuccess(() -> Component.literal(message), false);
                                            return 1;
                                        })
                                )
                                .then(Commands.literal("triggerNearest")
                                        .executes(ctx -> triggerNearest(ctx, Float.NaN))
                                        .then(Commands.argument("peak", floatArg(0.01f, Config.COMMON.maxTremorIntensity.get().floatValue()))
                                                .executes(ctx -> {
                                                    float peak = getFloat(ctx, "peak");
                                                    return triggerNearest(ctx, peak);
                                                })
                                        )
                                )

// ===================== triggerNearestOfType =====================
                                .then(Commands.literal("triggerNearestOfType")
                                        .then(Commands.argument("type", StringArgumentType.string())
                                                .executes(ctx -> {
                                                    String type = StringArgumentType.getString(ctx, "type");
                                                    // NaN again signals no peak override.
                                                    return triggerNearestOfType(ctx, type, Float.NaN);
                                                })
                                                .then(Commands.argument("peak", floatArg(0.01f, Config.COMMON.maxTremorIntensity.get().floatValue()))
                                                        .executes(ctx -> {
                                                            String type = StringArgumentType.getString(ctx, "type");
                                                            float peak = getFloat(ctx, "peak");
                                                            return triggerNearestOfType(ctx, type, peak);
                                                        })
                                                )
                                        )
                                )

// ===================== triggerInRange =====================
                                .then(Commands.literal("triggerInRange")
                                        .then(Commands.argument("range", integer(1))
                                                .executes(ctx -> triggerInRange(ctx, Float.NaN))
                                                .then(Commands.argument("peak", floatArg(0.01f, Config.COMMON.maxTremorIntensity.get().floatValue()))
                                                        .executes(ctx -> {
                                                            float peak = getFloat(ctx, "peak");
                                                            return triggerInRange(ctx, peak);
                                                        })
                                                )
                                        )
                                )

// ===================== triggerInRangeOfType =====================
                                .then(Commands.literal("triggerInRangeOfType")
                                        .then(Commands.argument("type", StringArgumentType.string())
                                                .then(Commands.argument("range", integer(1))
                                                        .executes(ctx -> {
                                                            String type = StringArgumentType.getString(ctx, "type");
                                                            return triggerInRangeOfType(ctx, type, Float.NaN);
                                                        })
                                                        .then(Commands.argument("peak", floatArg(0.01f, Config.COMMON.maxTremorIntensity.get().floatValue()))
                                                                .executes(ctx -> {
                                                                    String type = StringArgumentType.getString(ctx, "type");
                                                                    float peak = getFloat(ctx, "peak");
                                                                    return triggerInRangeOfType(ctx, type, peak);
                                                                })
                                                        )
                                                )
                                        )
                                )
// ===================== pyroclasticFlow =====================
                                .then(Commands.literal("pyroclasticFlow")
                                        .then(Commands.argument("range", integer(1))
                                                .executes(ctx -> triggerPyroclasticFlow(ctx))
                                        )
                                )


                        )
        );
    }

    /**
     * Scans every VolcanoInfo of the dimension linearly and returns the id of the first with an
     * equal position, or "Unknown" when there are no centers or none matches.
     */
    public static String getVolcanoTypeAtPos(ServerLevel level, BlockPos pos) {
        Set<TremorEvent.VolcanoInfo> volcanoCenters =
                TremorEvent.VOLCANO_CENTERS.get(level.dimension());

        if (volcanoCenters == null || volcanoCenters.isEmpty()) {
            return "Unknown";
        }

        for (TremorEvent.VolcanoInfo info : volcanoCenters) {
            if (info.pos().equals(pos)) {
                return info.id();
            }
        }

        return "Unknown";
    }

    /**
     * Works from ACTIVE, so only volcanoes with a running tremor can erupt a flow; it uses each
     * tremor's center field, not the map key.
     */
    public static int triggerPyroclasticFlow(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = getPlayer(ctx);
        ServerLevel level = player.serverLevel();
        BlockPos playerPos = player.blockPosition();
        // Read from the context here, so this method depends on the "range" argument being present
        // on the node that calls it.
        int range = getInteger(ctx, "range");

        var activeTremors = TremorEvent.ACTIVE.get(level.dimension());
        // Returns 0 only when nothing is active at all; an active map with nothing in range still
        // returns 1 below.
        if (activeTremors == null || activeTremors.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("No active volcanoes found."));
            return 0;
        }

        int triggered = 0;
        for (var entry : activeTremors.entrySet()) {
            TremorEvent tremor = entry.getValue();
            // Tremors without a center are skipped because there is no column to take a surface
            // height from.
            if (tremor.center == null) continue;
            // Keeps the center's X and Z and takes Y from the WORLD_SURFACE heightmap, so distance
            // and spawn point use the surface above the center.
            BlockPos surfaceCenter = level.getHeightmapPos(
                    Heightmap.Types.WORLD_SURFACE,
                    tremor.center
            );
            // Centers whose surface position is not loaded are skipped and not counted.
            if (!level.isLoaded(surfaceCenter)) continue;

            // Distance is full 3D, so the player's height counts; with range 100 a surface 60
            // blocks east and 80 north at the player's Y gives sqrt(3600+6400)=100 and is
            // included.
            double dist = Math.sqrt(surfaceCenter.distSqr(playerPos));
            if (dist <= range) {
                // The flow origin is the integer corner of the surface block, not its centre.
                Vec3 vec3 = new Vec3(surfaceCenter.getX(),surfaceCenter.getY(),surfaceCenter.getZ());
                TremorEvent.forceSpawnPyroclasticFlow(tremor, level, vec3);

                // The counter only tracks how many flows were asked for; a forced spawn that does
                // nothing still counts.
                triggered++;
            }
        }

        // A count of 0 still ends in sendSuccess with return value 1, unlike the empty-map case
        // above.
        String msg = triggered > 0
                ? "Triggered " + triggered + " pyroclastic flows within " + range + " blocks."
                : "No active volcanoes found within " + range + " blocks.";

        ctx.getSource().sendSuccess(() -> Component.literal(msg), false);
        return 1;
    }

    /**
     * Discards Geyser entities in an axis-aligned cube reaching radius blocks from each center on
     * every axis; radius 32 around (100, 64, -20) covers x 68..132, y 32..96, z -52..12.
     */
    public static void removeGeysersNearCenters(ServerLevel level, Set<BlockPos> centers, int radius) {
        // A null or empty set is allowed and does nothing.
        if (centers == null || centers.isEmpty()) return;
        for (BlockPos c : centers) {
            var area = new AABB(
                    c.getX() - radius, c.getY() - radius, c.getZ() - radius,
                    c.getX() + radius, c.getY() + radius, c.getZ() + radius
            );
            // Overlapping cubes around close centers may list the same geyser twice; discarding it
            // a second time is harmless for this loop.
            for (Geyser g : level.getEntitiesOfClass(Geyser.class, area)) {
                g.discard();
            }
        }
    }
    // -------- Command helpers --------

    public static int triggerNearest(CommandContext<CommandSourceStack> ctx, float peakOverride) {
        // Fails at once with a non-player source, throwing through getPlayer.
        ServerPlayer player = getPlayer(ctx);
        ServerLevel level = player.serverLevel();
        BlockPos playerPos = player.blockPosition();

        var volcanoCenters = TremorEvent.VOLCANO_CENTERS.get(level.dimension());
        // Returns 0 so the caller sees a failure when the dimension has no known centers.
        if (volcanoCenters == null || volcanoCenters.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("No volcano centers found."));
            return 0;
        }

        // Clean geysers first
        Set<BlockPos> centers = volcanoCenters.stream()
                .map(TremorEvent.VolcanoInfo::pos)
                .collect(Collectors.toSet());
        // Geysers are cleared around every center of the dimension, even ones that are unloaded or
        // not chosen, and even if the search below then fails.
        removeGeysersNearCenters(level, centers, 32);

        // Find an actually-nearest loaded center by surface distance
        VolcanoInfo nearestTmp = null;
        // Starting at Double.MAX_VALUE lets the first loaded center win, and later ones replace it
        // only when strictly closer.
        double bestD2 = Double.MAX_VALUE;
        for (VolcanoInfo info : volcanoCenters) {
            BlockPos cpos = info.pos();
            // Unloaded centers are skipped, so "nearest" means nearest among loaded centers only.
            if (!level.isLoaded(cpos)) continue;

            // Distance is measured from the surface above the center, so a deep center under the
            // player's feet counts as far when the player stands well below the surface.
            BlockPos surfaceCenter = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, cpos);
            double d2 = surfaceCenter.distSqr(playerPos);
            // The strict less-than keeps the earlier center on a tie, so which of two equally
            // close centers wins depends on the set's iteration order.
            if (d2 < bestD2) { bestD2 = d2; nearestTmp = info; }
        }

        // Reached when every center is unloaded; the message is the same as for an empty set.
        if (nearestTmp == null) {
            ctx.getSource().sendFailure(Component.literal("No volcano centers found."));
            return 0;
        }

        // Copied into an effectively final local so the message lambda can capture it.
        VolcanoInfo nearestInfo = nearestTmp;
        // NaN selects TremorEvent.create with the level's random source; any other value is passed
        // as the fixed peak to createWithPeak.
        TremorEvent ev = Float.isNaN(peakOverride)
                ? TremorEvent.create(level.dimension(), level.getRandom(), nearestInfo)
                : TremorEvent.createWithPeak(level.dimension(), peakOverride, nearestInfo);

        // computeIfAbsent creates the dimension's map on first use; put replaces any tremor
        // already running at that center, restarting it.
        TremorEvent.ACTIVE
                .computeIfAbsent(level.dimension(), d -> new Object2ObjectOpenHashMap<>())
                .put(nearestInfo.pos(), ev);

        BlockPos displayPos = nearestInfo.pos().atY(TremorEvent.findSurfaceY(level, nearestInfo.pos()) + 20);
        ctx.getSource().sendSuccess(
                () -> Component.literal("Triggered tremor at " + displayPos.toShortString() +
                        " (type: " + nearestInfo.id() + ") with peak " + ev.peak), false);
        return 1;
    }

    /**
     * Same flow as triggerNearest, but only centers whose id equals typeFilter without regard to
     * case take part.
     */
    public static int triggerNearestOfType(CommandContext<CommandSourceStack> ctx, String typeFilter, float peakOverride) {
        ServerPlayer player = getPlayer(ctx);
        ServerLevel level = player.serverLevel();
        BlockPos playerPos = player.blockPosition();

        var volcanoCenters = TremorEvent.VOLCANO_CENTERS.get(level.dimension());
        if (volcanoCenters == null || volcanoCenters.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("No volcano centers found."));
            return 0;
        }

        // toList() gives a fixed list; an unknown type leaves it empty and the command fails
        // below.
        var filtered = volcanoCenters.stream()
                .filter(v -> v.id().equalsIgnoreCase(typeFilter))
                .toList();

        if (filtered.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("No volcanoes of type '" + typeFilter + "' found."));
            return 0;
        }

        // Clean geysers near any of the filtered centers
        Set<BlockPos> filteredCenters = filtered.stream()
                .map(TremorEvent.VolcanoInfo::pos)
                .collect(Collectors.toSet());
        // Only geysers around centers of the requested type are removed.
        removeGeysersNearCenters(level, filteredCenters, 32);

        // Nearest by surface
        VolcanoInfo nearestTmp = null;
        double bestD2 = Double.MAX_VALUE;
        for (var info : filtered) {
            BlockPos cpos = info.pos();
            if (!level.isLoaded(cpos)) continue;
            BlockPos surfaceCenter = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, cpos);
            double d2 = surfaceCenter.distSqr(playerPos);
            if (d2 < bestD2) { bestD2 = d2; nearestTmp = info; }
        }

        // Unlike triggerNearest, a distinct message tells apart "type exists but none loaded" from
        // "no such type".
        if (nearestTmp == null) {
            ctx.getSource().sendFailure(Component.literal("No volcanoes of type '" + typeFilter + "' are loaded."));
            return 0;
        }

        VolcanoInfo nearestInfo = nearestTmp;
        TremorEvent ev = Float.isNaN(peakOverride)
                ? TremorEvent.create(level.dimension(), level.getRandom(), nearestInfo)
                : TremorEvent.createWithPeak(level.dimension(), peakOverride, nearestInfo);

        // Replaces any running tremor at the chosen center, as in triggerNearest.
        TremorEvent.ACTIVE
                .computeIfAbsent(level.dimension(), d -> new Object2ObjectOpenHashMap<>())
                .put(nearestInfo.pos(), ev);

        BlockPos displayPos = nearestInfo.pos().atY(TremorEvent.findSurfaceY(level, nearestInfo.pos()) + 20);
        ctx.getSource().sendSuccess(
                () -> Component.literal("Triggered " + typeFilter + " tremor at " + displayPos.toShortString() +
                        " with peak " + ev.peak), false);
        return 1;
    }

    /**
     * Starts a tremor at every loaded center whose surface lies within range of the player, each
     * with its own random peak unless a peak is given.
     */
    public static int triggerInRange(CommandContext<CommandSourceStack> ctx, float peakOverride) {
        ServerPlayer player = getPlayer(ctx);
        ServerLevel level = player.serverLevel();
        BlockPos playerPos = player.blockPosition();
        int range = getInteger(ctx, "range");

        // Only centers of the player's dimension are considered.
        var volcanoCenters = TremorEvent.VOLCANO_CENTERS.get(level.dimension());
        if (volcanoCenters == null || volcanoCenters.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("No volcano centers found."));
            return 0;
        }

        // Clean geysers near all centers
        Set<BlockPos> centers = volcanoCenters.stream()
                .map(TremorEvent.VolcanoInfo::pos)
                .collect(Collectors.toSet());
        // Geysers near all centers are removed before the range test, so centers outside the range
        // lose their geysers too.
        removeGeysersNearCenters(level, centers, 32);

        // Used only as a counter in this single loop; a plain int would need the same copy before
        // the lambda.
        final AtomicInteger triggered = new AtomicInteger(0);

        for (VolcanoInfo info : volcanoCenters) {
            BlockPos cpos = info.pos();
            if (!level.isLoaded(cpos)) continue;

            BlockPos surfaceCenter = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, cpos);
            // Squared distance is compared with range squared in long, so large ranges do not
            // overflow int; range 50000 gives 2,500,000,000, past Integer.MAX_VALUE. With range
            // 10, a surface 6 east and 8 north at the player's Y has distSqr 100 and is included.
            if (surfaceCenter.distSqr(playerPos) <= (long) range * (long) range) {

                TremorEvent ev = Float.isNaN(peakOverride)
                        ? TremorEvent.create(level.dimension(), level.getRandom(), info)
                        : TremorEvent.createWithPeak(level.dimension(), peakOverride, info);

                // Looked up inside the loop so the dimension map is created only when at least one
                // center is in range.
                var activeTremors = TremorEvent.ACTIVE.computeIfAbsent(level.dimension(), d -> new Object2ObjectOpenHashMap<>());
                // Puts under info.pos(), the underground center key, so it matches what list and
                // getVolcanoTypeAtPos expect.
                activeTremors.put(info.pos(), ev);
                triggered.incrementAndGet();
            }
        }

        int finalTriggered = triggered.get();
        ctx.getSource().sendSuccess(
                () -> Component.literal("Triggered " + finalTriggered + " tremors within " + range + " blocks."), false);
        // Returns 1 even when no center was in range; the message then reports 0 tremors.
        return 1;
    }

    /**
     * Combines the type filter of triggerNearestOfType with the range test of triggerInRange.
     */
    public static int triggerInRangeOfType(CommandContext<CommandSourceStack> ctx, String typeFilter, float peakOverride) {
        ServerPlayer player = getPlayer(ctx);
        ServerLevel level = player.serverLevel();
        BlockPos playerPos = player.blockPosition();
        int range = getInteger(ctx, "range");

        var volcanoCenters = TremorEvent.VOLCANO_CENTERS.get(level.dimension());
        if (volcanoCenters == null || volcanoCenters.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("No volcano centers found."));
            return 0;
        }

        // Matching ignores case, so "Shield" and "shield" select the same centers.
        var filtered = volcanoCenters.stream()
                .filter(v -> v.id().equalsIgnoreCase(typeFilter))
                .toList();

        if (filtered.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("No volcanoes of type '" + typeFilter + "' found."));
            return 0;
        }

        // Clean geysers near all filtered centers
        Set<BlockPos> filteredCenters = filtered.stream()
                .map(TremorEvent.VolcanoInfo::pos)
                .collect(Collectors.toSet());
        // Only centers of the requested type lose nearby geysers, whether or not they are in
        // range.
        removeGeysersNearCenters(level, filteredCenters, 32);

        final AtomicInteger triggered = new AtomicInteger(0);

        for (VolcanoInfo info : filtered) {
            BlockPos cpos = info.pos();
            if (!level.isLoaded(cpos)) continue;

            BlockPos surfaceCenter = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, cpos);
            // Same overflow-free squared comparison as triggerInRange, with the player's height
            // included.
            if (surfaceCenter.distSqr(playerPos) <= (long) range * (long) range) {

                TremorEvent ev = Float.isNaN(peakOverride)
                        ? TremorEvent.create(level.dimension(), level.getRandom(), info)
                        : TremorEvent.createWithPeak(level.dimension(), peakOverride, info);

                var activeTremors = TremorEvent.ACTIVE.computeIfAbsent(level.dimension(), d -> new Object2ObjectOpenHashMap<>());
                // An existing tremor at this center is overwritten and restarts from a new event.
                activeTremors.put(info.pos(), ev);
                triggered.incrementAndGet();
            }
        }

        int finalTriggered = triggered.get();
        ctx.getSource().sendSuccess(
                () -> Component.literal("Triggered " + finalTriggered + " '" + typeFilter + "' tremors within " + range + " blocks."),
                false);
        // Returns 1 even with zero matches in range.
        return 1;
    }

    /**
     * Wraps the checked CommandSyntaxException in a RuntimeException so the helpers need no throws
     * clause; a non-player source therefore makes them throw an unchecked exception rather than
     * the CommandSyntaxException the inline export lambdas throw.
     */
    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> ctx) {
        try {
            return ctx.getSource().getPlayerOrException();
        } catch (CommandSyntaxException e) {
            throw new RuntimeException(e);
        }
    }
}
