// Stand-in for tfcregistryapi RockRegistryHelper: the rocks known to the registry API (TFC's rocks).
package tfcregistryapi.util;

import java.util.List;

import net.dries007.tfc.common.blocks.rock.Rock;
import net.dries007.tfc.util.registry.RegistryRock;

public final class RockRegistryHelper {
    private static final List<RegistryRock> VALUES = List.of(Rock.values());

    private RockRegistryHelper() {}

    public static List<RegistryRock> getAllRockValues() {
        return VALUES;
    }
}
