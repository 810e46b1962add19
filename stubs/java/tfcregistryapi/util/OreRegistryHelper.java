// Stand-in for tfcregistryapi OreRegistryHelper: every ore enum named in tfcregistryapi/ore_enums.txt resources (TFC's Ore and add-on enums), looked up by serialized name.
package tfcregistryapi.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import tfcregistryapi.util.registry.RegistryOre;

public final class OreRegistryHelper {
    public static final String ENUM_LIST = "data/tfc/tfcregistryapi/ore_enums.txt";
    private static List<RegistryOre> values;

    private OreRegistryHelper() {}

    public static synchronized List<RegistryOre> getAllOreValues() {
        if (values == null) {
            List<RegistryOre> found = new ArrayList<>();
            for (String name : readEnumNames()) {
                try {
                    Class<?> type = Class.forName(name, true, OreRegistryHelper.class.getClassLoader());
                    for (Object constant : type.getEnumConstants()) {
                        if (constant instanceof RegistryOre ore) {
                            found.add(ore);
                        }
                    }
                } catch (ClassNotFoundException e) {
                    // an add-on that is not present
                }
            }
            values = Collections.unmodifiableList(found);
        }
        return values;
    }

    @Nullable
    public static RegistryOre getOreValue(String name) {
        for (RegistryOre ore : getAllOreValues()) {
            if (ore.getSerializedName().equalsIgnoreCase(name)) {
                return ore;
            }
        }
        return null;
    }

    private static Set<String> readEnumNames() {
        Set<String> names = new LinkedHashSet<>();
        try {
            Enumeration<URL> urls = OreRegistryHelper.class.getClassLoader().getResources(ENUM_LIST);
            while (urls.hasMoreElements()) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8))) {
                    reader.lines().map(String::trim).filter(s -> !s.isEmpty() && !s.startsWith("#")).forEach(names::add);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + ENUM_LIST, e);
        }
        return names;
    }
}
