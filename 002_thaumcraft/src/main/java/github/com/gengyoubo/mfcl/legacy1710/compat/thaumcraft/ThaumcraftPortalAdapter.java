/*
 * Rewrites the bytecode of one portal tile class so that its server lookups, player dimension
 * transfer and portal cooldown writes go through static methods on a bridge class. targets picks
 * the class by name, and adapt streams it through ASM, where a per-method visitor swaps matching
 * instructions and passes all others through unchanged. Each bridge method takes the original
 * receiver and arguments as Object parameters, so it consumes the same stack operands as the
 * instruction it replaces.
 */
package github.com.gengyoubo.mfcl.legacy1710.compat.thaumcraft;

import github.com.gengyoubo.mfcl.legacy1710.boot.LegacyBytecodeAdapter;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public final class ThaumcraftPortalAdapter implements LegacyBytecodeAdapter {
    /**
     * Slash-separated internal name, the form ASM expects for owners.
     */
    private static final String TRAVEL = "github/com/gengyoubo/mfcl/bridge/LegacyTravel";

    @Override
    public boolean targets(String className) {
        // Matches the dot-separated class name exactly.
        return className.equals("thaumcraft.common.tiles.TileEldritchPortal");
    }

    @Override
    public byte[] adapt(String className, byte[] bytes) {
        // COMPUTE_MAXS makes the writer recompute stack and local limits for the edited methods.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        ClassReader reader = new ClassReader(bytes);
        reader.accept(new ClassVisitor(Opcodes.ASM5, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                MethodVisitor base = super.visitMethod(access, name, descriptor, signature, exceptions);
                return new MethodVisitor(Opcodes.ASM5, base) {
                    @Override
                    public void visitMethodInsn(int opcode, String owner, String method, String methodDescriptor, boolean isInterface) {
                        // Only owner and name are matched, so every overload with these names is
                        // replaced. For example, stack [server, dim] before func_71218_a becomes
                        // serverWorld(Object,int) followed by CHECKCAST WorldServer, so later code
                        // still sees a WorldServer.
                        if (owner.equals("cpw/mods/fml/common/FMLCommonHandler") && method.equals("getMinecraftServerInstance")) {
                            replace("legacyServer", "(Ljava/lang/Object;)Ljava/lang/Object;", "net/minecraft/server/MinecraftServer");
                        } else if (owner.equals("net/minecraft/server/MinecraftServer") && method.equals("func_71203_ab")) {
                            replace("configurationManager", "(Ljava/lang/Object;)Ljava/lang/Object;", "net/minecraft/server/management/ServerConfigurationManager");
                        } else if (owner.equals("net/minecraft/server/MinecraftServer") && method.equals("func_71218_a")) {
                            replace("serverWorld", "(Ljava/lang/Object;I)Ljava/lang/Object;", "net/minecraft/world/WorldServer");
                        } else if (owner.equals("net/minecraft/server/management/ServerConfigurationManager") && method.equals("transferPlayerToDimension")) {
                            // The transfer returns void, so null skips the cast.
                            replace("transferPlayer", "(Ljava/lang/Object;Ljava/lang/Object;ILjava/lang/Object;)V", null);
                        } else {
                            super.visitMethodInsn(opcode, owner, method, methodDescriptor, isInterface);
                        }
                    }

                    @Override
                    public void visitFieldInsn(int opcode, String owner, String field, String fieldDescriptor) {
                        // Only writes are redirected, and reads stay direct. The player and int
                        // value already on the stack become the two arguments of portalCooldown.
                        if (opcode == Opcodes.PUTFIELD && owner.equals("net/minecraft/entity/player/EntityPlayerMP") && field.equals("field_71088_bW")) {
                            super.visitMethodInsn(Opcodes.INVOKESTATIC, TRAVEL, "portalCooldown", "(Ljava/lang/Object;I)V", false);
                        } else {
                            super.visitFieldInsn(opcode, owner, field, fieldDescriptor);
                        }
                    }

                    // Emits a static call into the travel bridge, casting the result back when a type is given.
                    private void replace(String method, String methodDescriptor, String cast) {
                        // Calling through super sends these instructions straight to the writer
                        // instead of back through this visitor's overrides.
                        super.visitMethodInsn(Opcodes.INVOKESTATIC, TRAVEL, method, methodDescriptor, false);
                        if (cast != null) {
                            super.visitTypeInsn(Opcodes.CHECKCAST, cast);
                        }
                    }
                };
            }
        }, 0);
        return writer.toByteArray();
    }
}
