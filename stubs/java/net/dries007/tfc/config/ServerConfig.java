// Stand-in for TFC ServerConfig: the collapse settings of tfc-server.toml.
package net.dries007.tfc.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ServerConfig {
    public final ModConfigSpec.IntValue collapseMinRadius;
    public final ModConfigSpec.IntValue collapseRadiusVariance;
    public final ModConfigSpec.DoubleValue collapsePropagateChance;

    ServerConfig(ModConfigSpec.Builder builder) {
        builder.push("collapses");
        collapseMinRadius = builder.comment("Minimum radius of a collapse.").defineInRange("collapseMinRadius", 10, 1, 64);
        collapseRadiusVariance = builder.comment("Random extra radius of a collapse.").defineInRange("collapseRadiusVariance", 16, 1, 64);
        collapsePropagateChance = builder.comment("Chance that a collapse spreads to each block in its radius.").defineInRange("collapsePropagateChance", 0.55, 0.0, 1.0);
        builder.pop();
    }
}
