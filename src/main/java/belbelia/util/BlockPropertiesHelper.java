package belbelia.util;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Small reflective helper to enable `randomTicks()` on block properties carriers.
 *
 * This tries calling a public method named `randomTicks()` on the provided object,
 * falls back to invoking a getter like `properties()` and then calling `randomTicks()` on it,
 * or if the object itself is a `BlockBehaviour.Properties`, calls `randomTicks()` directly.
 */
public final class BlockPropertiesHelper {
    private BlockPropertiesHelper() {}

    /**
     * Each cache holds the first method found and reuses it for later targets of a class that
     * declares or inherits it. A target of another class has its own method looked up.
     */
    private static final AtomicReference<Method> RANDOM_TICKS_METHOD = new AtomicReference<>();
    private static final AtomicReference<Method> PROPERTIES_GETTER = new AtomicReference<>();

    /**
     * Attempt to ensure random ticks are enabled for the given properties-like object.
     * This is defensive and will try multiple reflective strategies. Failures are swallowed.
     *
     * @param propertiesLike the properties object, a wrapper around it, or null
     */
    public static void ensureRandomTicks(Object propertiesLike) {
        // A null argument does nothing.
        if (propertiesLike == null) return;

        // If it's the canonical Properties type, we can call randomTicks() directly.
        if (propertiesLike instanceof BlockBehaviour.Properties) {
            ((BlockBehaviour.Properties) propertiesLike).randomTicks();
            return;
        }

        // Try invoking randomTicks() directly on the supplied object.
        if (invokeRandomTicksMethod(propertiesLike)) return;

        // Try to obtain the inner BlockBehaviour.Properties via a getter like `properties` / `getProperties`.
        Object inner = invokePropertiesGetter(propertiesLike);
        if (inner instanceof BlockBehaviour.Properties) {
            ((BlockBehaviour.Properties) inner).randomTicks();
            return;
        }

        // As a last attempt try to find a randomTicks() method on the inner object.
        if (inner != null) {
            // The result is ignored; if this fails, nothing else is tried.
            invokeRandomTicksMethod(inner);
        }
    }

    private static boolean invokeRandomTicksMethod(Object target) {
        try {
            Method m = RANDOM_TICKS_METHOD.get();
            if (m == null || !m.getDeclaringClass().isInstance(target)) {
                m = findMethod(target.getClass(), "randomTicks");
                // compareAndSet keeps a single cached method when threads race on the first
                // lookup.
                if (m != null) RANDOM_TICKS_METHOD.compareAndSet(null, m);
            }
            if (m == null) return false;
            // Needed when the public method belongs to a non-public class.
            m.setAccessible(true);
            m.invoke(target);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private static Object invokePropertiesGetter(Object wrapper) {
        try {
            Method getter = PROPERTIES_GETTER.get();
            if (getter == null || !getter.getDeclaringClass().isInstance(wrapper)) {
                getter = null;
                // Candidate getter names
                String[] names = new String[]{"properties", "properties$", "getProperties", "properties$", "properties"};
                for (String n : names) {
                    Method found = findMethod(wrapper.getClass(), n);
                    if (found != null) {
                        PROPERTIES_GETTER.compareAndSet(null, found);
                        getter = found;
                        break;
                    }
                }
            }
            if (getter == null) return null;
            getter.setAccessible(true);
            return getter.invoke(wrapper);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * getMethod finds only public no-argument methods, including inherited ones.
     */
    private static Method findMethod(Class<?> cls, String name) {
        try {
            return cls.getMethod(name);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
