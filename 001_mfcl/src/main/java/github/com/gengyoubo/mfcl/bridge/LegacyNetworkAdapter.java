/*
 * Rewrites the bytecode of FML's SimpleNetworkWrapper, FMLNetworkHandler and the legacy player
 * classes so their network edges first call static hooks in the bridge. targets picks the classes,
 * and adapt makes one ASM pass over each, choosing a method rewriter by class name, method name,
 * descriptor and staticness. constructor adds a channel call before each return, and registration
 * adds a record call at entry. guard adds an entry hook whose boolean result either returns at
 * once or falls through to the untouched original body.
 */
package github.com.gengyoubo.mfcl.bridge;

import github.com.gengyoubo.mfcl.legacy1710.boot.LegacyBytecodeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Routes the legacy runtime's network edges into the bridge: SimpleNetworkWrapper construction,
 * registration and sends go to LegacyPackets, GUI opens to LegacyDeviceContainers, player chat to
 * LegacyBlockLogic's captures. Registered with the legacy loader before the legacy mods boot.
 */
public final class LegacyNetworkAdapter implements LegacyBytecodeAdapter {
    /**
     * Binary class names with dots, compared against the className the loader passes to targets
     * and adapt.
     */
    private static final String WRAPPER = "cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper";
    private static final String GUI = "cpw.mods.fml.common.network.internal.FMLNetworkHandler";
    private static final String PLAYER = "net.minecraft.entity.player.EntityPlayerMP";
    // The player classes that may define addChatMessage, so every legacy player's chat meets the hook.
    private static final Set<String> CHATTERS = Set.of("net.minecraft.entity.player.EntityPlayer", PLAYER,
            "net.minecraft.client.entity.EntityPlayerSP");
    /**
     * Matched by name alone, so every overload of these instance methods gets the same hook.
     */
    private static final Set<String> SENDS = Set.of("sendTo", "sendToAll", "sendToAllAround", "sendToDimension",
            "sendToServer");
    /**
     * Internal names with slashes, as INVOKESTATIC owners require.
     */
    private static final String PACKETS = Type.getInternalName(LegacyPackets.class);
    private static final String CONTAINERS = Type.getInternalName(LegacyDeviceContainers.class);

    @Override
    public boolean targets(String className) {
        // Must cover every class that adapt tests, because a class not accepted here is never
        // handed to adapt.
        return className.equals(WRAPPER) || className.equals(GUI) || CHATTERS.contains(className);
    }

    @Override
    public byte[] adapt(String className, byte[] bytes) {
        ClassReader reader = new ClassReader(bytes);
        // Frames are read expanded so the one frame added per hook can be written in full.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            // The rewritten class's internal name, set in visit (which ASM calls before any
            // visitMethod) and used as the type of 'this' in guard's frame.
            private String owner;

            @Override
            public void visit(int version, int access, String name, String signature, String superName,
                    String[] interfaces) {
                owner = name;
                super.visit(version, access, name, signature, superName, interfaces);
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature,
                    String[] exceptions) {
                MethodVisitor next = super.visitMethod(access, name, descriptor, signature, exceptions);
                // Instance methods hold 'this' in slot 0 and their arguments from slot 1, which
                // the slot numbers loaded below rely on.
                boolean isStatic = (access & Opcodes.ACC_STATIC) != 0;
                if (className.equals(WRAPPER) && name.equals("<init>")
                        && descriptor.equals("(Ljava/lang/String;)V")) return constructor(next);
                // Only the argument count is checked, so registration's loads assume the order
                // handler, Class, int discriminator, side.
                if (className.equals(WRAPPER) && name.equals("registerMessage")
                        && Type.getArgumentTypes(descriptor).length == 4) return registration(next);
                if (className.equals(WRAPPER) && SENDS.contains(name) && !isStatic)
                    return guard(next, owner, false, descriptor, mv -> {
                        // Pushes this, the message and a target. The target is null for
                        // one-argument sends such as sendToAll(msg) or sendToServer(msg), boxed
                        // for an int such as sendToDimension(msg, 3) giving Integer 3, and
                        // otherwise taken from slot 2 as a reference.
                        Type[] arguments = Type.getArgumentTypes(descriptor);
                        mv.visitVarInsn(Opcodes.ALOAD, 0);
                        mv.visitVarInsn(Opcodes.ALOAD, 1);
                        if (arguments.length < 2) mv.visitInsn(Opcodes.ACONST_NULL);
                        else if (arguments[1].getSort() == Type.INT) {
                            mv.visitVarInsn(Opcodes.ILOAD, 2);
                            mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Integer", "valueOf",
                                    "(I)Ljava/lang/Integer;", false);
                        } else mv.visitVarInsn(Opcodes.ALOAD, 2);
                        mv.visitLdcInsn(name);
                        mv.visitMethodInsn(Opcodes.INVOKESTATIC, PACKETS, "send",
                                "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/String;)Z", false);
                    });
                // The seven arguments are all one-slot types, so slot equals index: player 0, mod
                // 1, id 2 (ILOAD), world 3, x, y and z in 4 to 6. getOpcode turns ILOAD into ALOAD
                // for the reference arguments.
                if (className.equals(GUI) && name.equals("openGui") && isStatic && descriptor.equals(
                        "(Lnet/minecraft/entity/player/EntityPlayer;Ljava/lang/Object;ILnet/minecraft/world/World;III)V"))
                    return guard(next, owner, true, descriptor, mv -> {
                        int slot = 0;
                        for (Type argument : Type.getArgumentTypes(descriptor))
                            mv.visitVarInsn(argument.getOpcode(Opcodes.ILOAD), slot++);
                        mv.visitMethodInsn(Opcodes.INVOKESTATIC, CONTAINERS, "open",
                                "(Ljava/lang/Object;Ljava/lang/Object;ILjava/lang/Object;III)Z", false);
                    });
                // Passes the player and the IInventory argument to LegacyDeviceContainers.chest; a
                // true result skips the original body.
                if (className.equals(PLAYER) && name.equals("func_71007_a") && !isStatic
                        && descriptor.equals("(Lnet/minecraft/inventory/IInventory;)V"))
                    return guard(next, owner, false, descriptor, mv -> {
                        mv.visitVarInsn(Opcodes.ALOAD, 0);
                        mv.visitVarInsn(Opcodes.ALOAD, 1);
                        mv.visitMethodInsn(Opcodes.INVOKESTATIC, CONTAINERS, "chest",
                                "(Ljava/lang/Object;Ljava/lang/Object;)Z", false);
                    });
                // A message claimed by an open chat capture is delivered by the capture's owner, so the
                // original method (which needs a constructed player) does not run.
                if (CHATTERS.contains(className) && name.equals("func_145747_a") && !isStatic
                        && descriptor.equals("(Lnet/minecraft/util/IChatComponent;)V"))
                    return guard(next, owner, false, descriptor, mv -> {
                        mv.visitVarInsn(Opcodes.ALOAD, 0);
                        mv.visitVarInsn(Opcodes.ALOAD, 1);
                        mv.visitMethodInsn(Opcodes.INVOKESTATIC, Type.getInternalName(LegacyBlockLogic.class), "chat",
                                "(Ljava/lang/Object;Ljava/lang/Object;)Z", false);
                    });
                return next;
            }
        }, ClassReader.EXPAND_FRAMES);
        // COMPUTE_MAXS recomputes max stack, which the injected pushes raise (the send hook holds
        // four values at once), but no frames are computed, so guard must write its own.
        return writer.toByteArray();
    }

    /** Tells LegacyPackets the channel name before each return of the constructor. */
    private static MethodVisitor constructor(MethodVisitor next) {
        return new MethodVisitor(Opcodes.ASM9, next) {
            @Override
            public void visitInsn(int opcode) {
                // Placed before every RETURN so the hook sees the wrapper after the super
                // constructor and field initialisers have run. Slot 1 is the channel name String.
                if (opcode == Opcodes.RETURN) {
                    super.visitVarInsn(Opcodes.ALOAD, 0);
                    super.visitVarInsn(Opcodes.ALOAD, 1);
                    super.visitMethodInsn(Opcodes.INVOKESTATIC, PACKETS, "channel",
                            "(Ljava/lang/Object;Ljava/lang/String;)V", false);
                }
                super.visitInsn(opcode);
            }
        };
    }

    /** Records (handler, message type, discriminator, side) before the original registration runs. */
    private static MethodVisitor registration(MethodVisitor next) {
        return new MethodVisitor(Opcodes.ASM9, next) {
            @Override
            public void visitCode() {
                super.visitCode();
                // Runs at entry, so LegacyPackets records the registration even if the original
                // registerMessage later throws.
                super.visitVarInsn(Opcodes.ALOAD, 0);
                super.visitVarInsn(Opcodes.ALOAD, 1);
                super.visitVarInsn(Opcodes.ALOAD, 2);
                super.visitVarInsn(Opcodes.ILOAD, 3);
                super.visitVarInsn(Opcodes.ALOAD, 4);
                super.visitMethodInsn(Opcodes.INVOKESTATIC, PACKETS, "registered",
                        "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Class;ILjava/lang/Object;)V", false);
            }
        };
    }

    /**
     * Runs the hook first and returns at once when it reports true. The join point carries a full
     * frame of the method's arguments, followed by a NOP so an original frame at offset 0 keeps its
     * own offset.
     */
    private static MethodVisitor guard(MethodVisitor next, String owner, boolean isStatic, String descriptor,
            java.util.function.Consumer<MethodVisitor> hook) {
        return new MethodVisitor(Opcodes.ASM9, next) {
            @Override
            public void visitCode() {
                super.visitCode();
                // mv is the wrapped next visitor, so the hook's instructions go straight through
                // without passing this visitor's overrides.
                hook.accept(mv);
                Label original = new Label();
                // The hook leaves a boolean int on the stack. IFEQ jumps to the original code on 0
                // (false). On true, the plain RETURN needs a void method, and the openGui,
                // func_71007_a and func_145747_a descriptors all end in V.
                super.visitJumpInsn(Opcodes.IFEQ, original);
                super.visitInsn(Opcodes.RETURN);
                super.visitLabel(original);
                // The frame lists 'this' for instance methods, then each argument. Long and double
                // take one entry each in ASM's expanded form, and arrays use their descriptor.
                // Example: openGui gives EntityPlayer, Object, INTEGER, World, INTEGER, INTEGER,
                // INTEGER, which is seven locals.
                List<Object> locals = new ArrayList<>();
                if (!isStatic) locals.add(owner);
                for (Type argument : Type.getArgumentTypes(descriptor)) locals.add(switch (argument.getSort()) {
                    case Type.BOOLEAN, Type.CHAR, Type.BYTE, Type.SHORT, Type.INT -> Opcodes.INTEGER;
                    case Type.FLOAT -> Opcodes.FLOAT;
                    case Type.LONG -> Opcodes.LONG;
                    case Type.DOUBLE -> Opcodes.DOUBLE;
                    case Type.ARRAY -> argument.getDescriptor();
                    default -> argument.getInternalName();
                });
                // The stack is empty at the label, since IFEQ consumed the hook's result.
                super.visitFrame(Opcodes.F_NEW, locals.size(), locals.toArray(), 0, new Object[0]);
                super.visitInsn(Opcodes.NOP);
            }
        };
    }
}
