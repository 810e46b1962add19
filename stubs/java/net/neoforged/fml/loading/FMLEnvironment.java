// Stand-in for FML FMLEnvironment: the physical side the game runs as (a client unless the launcher says otherwise).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
