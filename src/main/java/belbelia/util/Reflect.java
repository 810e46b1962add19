package belbelia.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads fields by name, including private and static ones declared on a superclass.
 */
public final class Reflect
{
    private static final Map<String, Field> FIELDS = new ConcurrentHashMap<>();

    private Reflect() {}

    /**
     * @param target an instance, or a {@link Class} for static fields
     * @return the field's value; throws an unchecked exception when the field does not exist
     */
    public static Object get(Object target, String fieldName)
    {
        final Class<?> type = target instanceof Class<?> c ? c : target.getClass();
        final Field field = FIELDS.computeIfAbsent(type.getName() + '#' + fieldName, key -> find(type, fieldName));
        try
        {
            return field.get(Modifier.isStatic(field.getModifiers()) ? null : target);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException("Cannot read field " + fieldName + " of " + type.getName(), e);
        }
    }

    private static Field find(Class<?> type, String fieldName)
    {
        for (Class<?> c = type; c != null; c = c.getSuperclass())
        {
            try
            {
                final Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            }
            catch (NoSuchFieldException ignored)
            {
                // Keep looking in the superclass
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + type.getName() + " or its superclasses");
    }
}
