/*
 * Builds legacy entity objects that stand for host entity snapshots, then reads their motion back
 * after legacy code has run. `mirror` either reuses a prepared entity or calls `create`. `create`
 * sends player types to `player`, which allocates without a constructor, and abstract types to
 * `concrete`, which generates a subclass and caches it in `CONCRETE`. Every other type goes
 * through its World constructor. `mirror` then writes the snapshot's values onto the entity.
 * `motion` reads the motion, fall distance and love fields that `mirror` wrote, so it gives
 * meaningful values only after `mirror` has run on the same entity. Both use `love`.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/** Builds legacy entity mirrors from host entity snapshots and reads their motion back. */
public final class LegacyEntityAccess {
    /** Concrete subclasses generated for abstract legacy entity types, per type. */
    private static final Map<Class<?>, Class<?>> CONCRETE = new HashMap<>();

    private LegacyEntityAccess() {
    }

    /**
     * Reuses the prepared actor when there is one; otherwise builds an entity of the snapshot's
     * legacy class in the world. Either way the snapshot's position, size, motion, fall distance,
     * sneaking, ids, item, age and love are written onto it, so the snapshot is the baseline the
     * motion read back is compared with.
     */
    public static Object mirror(LegacyClientData items, Object world, HostWorldAccess.Entity snapshot,
                                Object existing) throws Exception {
        // Every legacy class here is resolved through the legacy loader, so the reflective calls
        // act on the legacy runtime's own classes.
        ClassLoader loader = items.loader();
        Class<?> entityType = loader.loadClass("net.minecraft.entity.Entity");
        Object entity = existing != null ? existing : create(loader, world, snapshot);
        // The world is set even on a reused entity, so the mirror always points at the world
        // passed in this call.
        entityType.getField("field_70170_p").set(entity, world);
        // This field is private to Entity, so it is fetched as a declared field and opened before
        // the snapshot's UUID is written.
        Field id = entityType.getDeclaredField("field_96093_i");
        id.setAccessible(true);
        id.set(entity, snapshot.id());
        entityType.getMethod("func_145769_d", int.class).invoke(entity, snapshot.entityId());
        entityType.getField("field_70130_N").setFloat(entity, snapshot.width());
        entityType.getField("field_70131_O").setFloat(entity, snapshot.height());
        // Legacy positions sit yOffset above the feet (eye level for client players); setPosition
        // builds the box from the feet up.
        double y = snapshot.y() + entityType.getField("field_70129_M").getFloat(entity);
        // Example: a client player with yOffset 1.62 whose snapshot has y 64 is positioned at
        // 65.62.
        entityType.getMethod("func_70107_b", double.class, double.class, double.class)
                .invoke(entity, snapshot.x(), y, snapshot.z());
        double[] position = {snapshot.x(), y, snapshot.z()};
        // For each axis, both earlier-position fields get the current position, so any difference
        // against the current position starts at zero.
        String[][] previous = {{"field_70169_q", "field_70142_S"}, {"field_70167_r", "field_70137_T"},
                {"field_70166_s", "field_70136_U"}};
        for (int axis = 0; axis < 3; axis++) {
            for (String name : previous[axis]) entityType.getField(name).setDouble(entity, position[axis]);
        }
        entityType.getField("field_70159_w").setDouble(entity, snapshot.motionX());
        entityType.getField("field_70181_x").setDouble(entity, snapshot.motionY());
        entityType.getField("field_70179_y").setDouble(entity, snapshot.motionZ());
        entityType.getField("field_70143_R").setFloat(entity, snapshot.fallDistance());
        entityType.getMethod("func_70095_a", boolean.class).invoke(entity, snapshot.sneaking());
        // The item is only applied to EntityItem instances; a snapshot item on any other entity
        // type is ignored.
        if (snapshot.item() != null && loader.loadClass("net.minecraft.entity.item.EntityItem").isInstance(entity)) {
            entity.getClass().getMethod("func_92058_a", loader.loadClass("net.minecraft.item.ItemStack"))
                    .invoke(entity, items.materialize(snapshot.item()));
        }
        Class<?> ageable = loader.loadClass("net.minecraft.entity.EntityAgeable");
        // Only EntityAgeable has the age setter, so other entities keep their own age.
        if (ageable.isInstance(entity)) ageable.getMethod("func_70873_a", int.class).invoke(entity, snapshot.age());
        Field love = love(loader, entity);
        if (love != null) love.setInt(entity, snapshot.love());
        return entity;
    }

    /**
     * The id is passed through unchanged. The love value is 0 for non-animals, matching `mirror`,
     * which writes nothing to them.
     */
    public static HostWorldAccess.Motion motion(ClassLoader loader, Object entity, UUID id) throws Exception {
        Class<?> type = loader.loadClass("net.minecraft.entity.Entity");
        Field love = love(loader, entity);
        return new HostWorldAccess.Motion(id, type.getField("field_70159_w").getDouble(entity),
                type.getField("field_70181_x").getDouble(entity), type.getField("field_70179_y").getDouble(entity),
                type.getField("field_70143_R").getFloat(entity), love == null ? 0 : love.getInt(entity));
    }

    /** The animal's in-love countdown, or null for entities that are not animals. */
    private static Field love(ClassLoader loader, Object entity) throws Exception {
        Class<?> animal = loader.loadClass("net.minecraft.entity.passive.EntityAnimal");
        if (!animal.isInstance(entity)) return null;
        // The field is declared on EntityAnimal itself, so it is looked up there rather than on
        // the entity's possibly deeper runtime class.
        Field field = animal.getDeclaredField("field_70881_d");
        field.setAccessible(true);
        return field;
    }

    private static Object create(ClassLoader loader, Object world, HostWorldAccess.Entity snapshot) throws Exception {
        // The snapshot names a legacy class, loaded through the legacy loader.
        Class<?> type = loader.loadClass(snapshot.type());
        Class<?> worldType = loader.loadClass("net.minecraft.world.World");
        // The player check runs before the abstract check, so every player type takes the player
        // path, abstract or not.
        if (loader.loadClass("net.minecraft.entity.player.EntityPlayer").isAssignableFrom(type)) {
            return player(loader, world, type, snapshot);
        }
        if (Modifier.isAbstract(type.getModifiers())) type = concrete(loader, type);
        // This needs a public constructor taking only a World; `getConstructor` finds public
        // constructors only.
        return type.getConstructor(worldType).newInstance(world);
    }

    /**
     * Players have no world-only constructor (they need a server, profile and network side), so
     * the mirror is allocated without one and given what legacy code reads from another player:
     * profile, inventory, capabilities, data watcher, random, drops and effects.
     */
    private static Object player(ClassLoader loader, Object world, Class<?> type, HostWorldAccess.Entity snapshot)
            throws Exception {
        // `allocateInstance` skips every constructor and field initializer, so all fields start at
        // their defaults until the lines below fill them in.
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        Object player = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type);
        Class<?> entity = loader.loadClass("net.minecraft.entity.Entity");
        Class<?> base = loader.loadClass("net.minecraft.entity.player.EntityPlayer");
        // Only this exact class counts as the client player; subclasses of it get the other height
        // values.
        boolean client = type.getName().equals("net.minecraft.client.entity.EntityClientPlayerMP");
        set(entity, player, "field_70146_Z", new Random());
        entity.getField("capturedDrops").set(player, new ArrayList<>());
        // The client player gets yOffset 1.62 and eyeHeight 0.12; every other player gets yOffset
        // 0 and eyeHeight 1.62.
        entity.getField("field_70129_M").setFloat(player, client ? 1.62F : 0F);
        base.getField("eyeHeight").setFloat(player, client ? 0.12F : 1.62F);
        set(base, player, "field_146106_i", loader.loadClass("com.mojang.authlib.GameProfile")
                .getConstructor(UUID.class, String.class).newInstance(snapshot.id(), snapshot.name()));
        // The inventory is built around the player object itself, so it can refer back to its
        // owner.
        base.getField("field_71071_by").set(player, loader.loadClass("net.minecraft.entity.player.InventoryPlayer")
                .getConstructor(base).newInstance(player));
        base.getField("field_71075_bZ").set(player, loader.loadClass("net.minecraft.entity.player.PlayerCapabilities")
                .getConstructor().newInstance());
        // The watcher is stored on the player before its entries are added, so the entries belong
        // to the watcher the player uses.
        Object watcher = loader.loadClass("net.minecraft.entity.DataWatcher").getConstructor(entity).newInstance(player);
        set(entity, player, "field_70180_af", watcher);
        // Entry 0 holds the entity flags (sneaking among them), entry 6 the health.
        watcher.getClass().getMethod("func_75682_a", int.class, Object.class).invoke(watcher, 0, (byte) 0);
        watcher.getClass().getMethod("func_75682_a", int.class, Object.class).invoke(watcher, 6, 20F);
        set(entity, player, "field_70121_D", loader.loadClass("net.minecraft.util.AxisAlignedBB")
                .getMethod("func_72330_a", double.class, double.class, double.class, double.class, double.class,
                        double.class).invoke(null, 0D, 0D, 0D, 0D, 0D, 0D));
        set(loader.loadClass("net.minecraft.entity.EntityLivingBase"), player, "field_70713_bf", new HashMap<>());
        // The dimension id is copied from the world's provider, so the mirror reports the
        // dimension of the world it was built in.
        entity.getField("field_71093_bK").setInt(player, loader.loadClass("net.minecraft.world.WorldProvider")
                .getField("field_76574_g").getInt(world.getClass().getField("field_73011_w").get(world)));
        return player;
    }

    /**
     * `getDeclaredField` only finds fields declared directly on `owner`, so callers pass the class
     * that declares each field.
     */
    private static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Abstract legacy types (Entity, EntityLiving) stand for host entities with no legacy class
     * of their own, so a subclass is generated inside the legacy loader: a World constructor that
     * calls the parent's, and an empty body returning the default value for every abstract method.
     */
    private static synchronized Class<?> concrete(ClassLoader loader, Class<?> type) throws Exception {
        // There is one generated class per abstract type. The method is synchronized because
        // `CONCRETE` is a plain HashMap, and a second definition under the same name would be
        // attempted otherwise.
        Class<?> known = CONCRETE.get(type);
        if (known != null) return known;
        // Example: `net.minecraft.entity.Entity` becomes `Mirror_net_minecraft_entity_Entity` in
        // the host package.
        String name = "github/com/gengyoubo/mfcl/legacy1710/host/Mirror_" + type.getName().replace('.', '_');
        String parent = Type.getInternalName(type);
        // `COMPUTE_MAXS` replaces the zero values passed to `visitMaxs`. The generated bodies have
        // no branches, so they need no stack map frames.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        writer.visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC, name, null, parent, null);
        // The parent must have a World constructor, since this one calls it directly.
        MethodVisitor constructor = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "(Lnet/minecraft/world/World;)V", null, null);
        constructor.visitCode();
        constructor.visitVarInsn(Opcodes.ALOAD, 0);
        constructor.visitVarInsn(Opcodes.ALOAD, 1);
        constructor.visitMethodInsn(Opcodes.INVOKESPECIAL, parent, "<init>", "(Lnet/minecraft/world/World;)V", false);
        constructor.visitInsn(Opcodes.RETURN);
        constructor.visitMaxs(0, 0);
        constructor.visitEnd();
        Set<String> implemented = new HashSet<>();
        // The walk goes from the type upward. A signature first seen as concrete marks it
        // implemented, so abstract declarations of it higher up are skipped, and each abstract
        // signature is stubbed at most once.
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                String signature = method.getName() + Type.getMethodDescriptor(method);
                if (!Modifier.isAbstract(method.getModifiers())) {
                    implemented.add(signature);
                } else if (implemented.add(signature)) {
                    stub(writer, method);
                }
            }
        }
        writer.visitEnd();
        byte[] bytes = writer.toByteArray();
        // `defineLegacyClass` is looked up on the loader's runtime class, so the subclass is
        // defined inside the legacy loader, where its parent is visible.
        Class<?> result = (Class<?>) loader.getClass().getMethod("defineLegacyClass", String.class, byte[].class,
                int.class, int.class).invoke(loader, name.replace('/', '.'), bytes, 0, bytes.length);
        CONCRETE.put(type, result);
        return result;
    }

    private static void stub(ClassWriter writer, Method method) {
        Type returns = Type.getReturnType(method);
        // Only the public and protected bits are kept, which drops the abstract flag; a method
        // with neither bit becomes package access.
        MethodVisitor mv = writer.visitMethod(method.getModifiers() & (Opcodes.ACC_PUBLIC | Opcodes.ACC_PROTECTED),
                method.getName(), Type.getMethodDescriptor(method), null, null);
        mv.visitCode();
        // The default branch covers int, boolean, byte, char and short, all of which return int 0,
        // read as false for boolean.
        switch (returns.getSort()) {
            case Type.VOID -> mv.visitInsn(Opcodes.RETURN);
            case Type.FLOAT -> { mv.visitInsn(Opcodes.FCONST_0); mv.visitInsn(Opcodes.FRETURN); }
            case Type.DOUBLE -> { mv.visitInsn(Opcodes.DCONST_0); mv.visitInsn(Opcodes.DRETURN); }
            case Type.LONG -> { mv.visitInsn(Opcodes.LCONST_0); mv.visitInsn(Opcodes.LRETURN); }
            case Type.OBJECT, Type.ARRAY -> { mv.visitInsn(Opcodes.ACONST_NULL); mv.visitInsn(Opcodes.ARETURN); }
            default -> { mv.visitInsn(Opcodes.ICONST_0); mv.visitInsn(Opcodes.IRETURN); }
        }
        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }
}
