package github.com.gengyoubo.mfcl.legacy1710;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Field writes that legacy code expects to always succeed (final and static final fields, as
 * Forge's EnumHelper did on old JVMs), done in a way that a modern JVM still allows.
 */
public final class ModernEnumSupport {
    private static Object unsafe;

    private ModernEnumSupport() {}

    public static void setFailsafeFieldValue(Field field, Object target, Object value) throws Exception {
        boolean isStatic = Modifier.isStatic(field.getModifiers());
        // Plain and final instance fields can still be written through reflection; only static
        // finals are refused by the JVM and need the raw write below.
        if (!isStatic || !Modifier.isFinal(field.getModifiers())) {
            field.setAccessible(true);
            field.set(isStatic ? null : target, value);
            return;
        }
        Object raw = unsafe();
        Class<?> type = raw.getClass();
        Object base = type.getMethod("staticFieldBase", Field.class).invoke(raw, field);
        long offset = (Long) type.getMethod("staticFieldOffset", Field.class).invoke(raw, field);
        Class<?> kind = field.getType();
        String put = !kind.isPrimitive() ? "putObjectVolatile"
                : "put" + Character.toUpperCase(kind.getName().charAt(0)) + kind.getName().substring(1) + "Volatile";
        type.getMethod(put, Object.class, long.class, kind.isPrimitive() ? kind : Object.class)
                .invoke(raw, base, offset, value);
    }

    private static synchronized Object unsafe() throws Exception {
        if (unsafe == null) {
            Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            field.setAccessible(true);
            unsafe = field.get(null);
        }
        return unsafe;
    }
}
