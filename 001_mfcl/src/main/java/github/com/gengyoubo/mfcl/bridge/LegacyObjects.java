package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Field;

/** Reflection helpers on live legacy objects; every class comes from the object's own loader. */
public final class LegacyObjects {
    private LegacyObjects() {}

    /** A field declared on the object's class or one of its superclasses, made accessible. */
    public static Field declaredField(Object target, String fieldName) throws NoSuchFieldException {
        for (Class<?> owner = target.getClass(); owner != null; owner = owner.getSuperclass()) {
            try {
                Field field = owner.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // Legacy packets keep their fields private on the concrete class; keep walking up.
            }
        }
        throw new NoSuchFieldException(target.getClass().getName() + "." + fieldName);
    }

    public static Object declared(Object target, String fieldName) throws Exception {
        return declaredField(target, fieldName).get(target);
    }

    /** The entity's network id (Entity.getEntityId), which legacy packets carry. */
    public static int entityId(Object legacyEntity) throws Exception {
        return (Integer) type(legacyEntity, "net.minecraft.entity.Entity")
                .getMethod("func_145782_y").invoke(legacyEntity);
    }

    /** The stack in the player's selected hotbar slot, or null. */
    public static Object heldStack(Object legacyPlayer) throws Exception {
        Object inventory = type(legacyPlayer, "net.minecraft.entity.player.EntityPlayer")
                .getField("field_71071_by").get(legacyPlayer);
        Class<?> inventoryType = inventory.getClass();
        int slot = inventoryType.getField("field_70461_c").getInt(inventory);
        return inventoryType.getMethod("func_70301_a", int.class).invoke(inventory, slot);
    }

    public static Object item(Object legacyStack) throws Exception {
        if (legacyStack == null) return null;
        return type(legacyStack, "net.minecraft.item.ItemStack").getMethod("func_77973_b")
                .invoke(legacyStack);
    }

    public static String playerName(Object legacyPlayer) throws Exception {
        return (String) type(legacyPlayer, "net.minecraft.entity.Entity")
                .getMethod("func_70005_c_").invoke(legacyPlayer);
    }

    public static Object world(Object legacyEntity) throws Exception {
        return type(legacyEntity, "net.minecraft.entity.Entity").getField("field_70170_p")
                .get(legacyEntity);
    }

    public static int dimension(Object legacyWorld) throws Exception {
        Object provider = type(legacyWorld, "net.minecraft.world.World")
                .getField("field_73011_w").get(legacyWorld);
        return type(provider, "net.minecraft.world.WorldProvider").getField("field_76574_g")
                .getInt(provider);
    }

    /** The named legacy base type, from the runtime the object belongs to. */
    private static Class<?> type(Object legacyObject, String name) throws ClassNotFoundException {
        Class<?> base = Class.forName(name, false, legacyObject.getClass().getClassLoader());
        if (!base.isInstance(legacyObject))
            throw new IllegalArgumentException(legacyObject.getClass().getName() + " is not a " + name);
        return base;
    }
}
