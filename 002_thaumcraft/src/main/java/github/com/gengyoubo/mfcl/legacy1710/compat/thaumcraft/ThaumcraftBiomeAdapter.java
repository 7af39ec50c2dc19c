package github.com.gengyoubo.mfcl.legacy1710.compat.thaumcraft;

import github.com.gengyoubo.mfcl.legacy1710.boot.LegacyBytecodeAdapter;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Thaumcraft changes a column's biome by writing the legacy chunk's biome array, which the host
 * never sees (the facade hands out a fresh chunk per call). The setter's body is replaced so the
 * change goes to the host world through LegacyWorlds.setBiome, which owns the biome and syncs it.
 */
public final class ThaumcraftBiomeAdapter implements LegacyBytecodeAdapter {
    private static final String OWNER = "thaumcraft.common.lib.utils.Utils";
    private static final String METHOD = "setBiomeAt";
    private static final String DESCRIPTOR =
            "(Lnet/minecraft/world/World;IILnet/minecraft/world/biome/BiomeGenBase;)V";

    @Override
    public boolean targets(String className) {
        return className.equals(OWNER);
    }

    @Override
    public byte[] adapt(String className, byte[] bytes) {
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM5, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor,
                    String signature, String[] exceptions) {
                MethodVisitor target = super.visitMethod(access, name, descriptor, signature, exceptions);
                if (!name.equals(METHOD) || !descriptor.equals(DESCRIPTOR)
                        || (access & Opcodes.ACC_STATIC) == 0) return target;
                // The new body is written here and the original one is dropped (null visitor),
                // so none of its frames or locals are kept.
                target.visitCode();
                target.visitVarInsn(Opcodes.ALOAD, 0);
                target.visitVarInsn(Opcodes.ILOAD, 1);
                target.visitVarInsn(Opcodes.ILOAD, 2);
                target.visitVarInsn(Opcodes.ALOAD, 3);
                target.visitMethodInsn(Opcodes.INVOKESTATIC, "github/com/gengyoubo/mfcl/bridge/LegacyWorlds",
                        "setBiome", "(Ljava/lang/Object;IILjava/lang/Object;)V", false);
                target.visitInsn(Opcodes.RETURN);
                target.visitMaxs(4, 4);
                target.visitEnd();
                return null;
            }
        }, 0);
        return writer.toByteArray();
    }
}
