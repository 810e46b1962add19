// Stand-in for tfcregistryapi RegistryOre: an ore kind known to the registry API (TFC's ores and mods' ore enums).
package tfcregistryapi.util.registry;

import java.util.Locale;

public interface RegistryOre {
    boolean hasBlock();

    boolean isGraded();

    String name();

    default String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
