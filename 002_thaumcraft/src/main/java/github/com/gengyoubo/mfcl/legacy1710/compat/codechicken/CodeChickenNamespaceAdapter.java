package github.com.gengyoubo.mfcl.legacy1710.compat.codechicken;

import github.com.gengyoubo.mfcl.legacy1710.boot.LegacyBytecodeAdapter;

import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * CodeChickenCore decides which name namespace (deobfuscated or SRG) the game runs in from
 * LaunchWrapper's blackboard. MFCL boots FML without LaunchWrapper, so codechicken classes read
 * this adapter's answer instead: the legacy runtime always runs on SRG names.
 */
public final class CodeChickenNamespaceAdapter implements LegacyBytecodeAdapter {
    private static final String SELF = "github/com/gengyoubo/mfcl/legacy1710/compat/codechicken/CodeChickenNamespaceAdapter";
    private static final Map<String, Object> BLACKBOARD = Map.of("fml.deobfuscatedEnvironment", Boolean.FALSE);

    @Override
    public boolean targets(String className) {
        return className.startsWith("codechicken.");
    }

    /** What the rewritten classes read in place of Launch.blackboard. */
    public static Map<String, Object> blackboard() {
        return BLACKBOARD;
    }

    @Override
    public byte[] adapt(String className, byte[] bytes) {
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        boolean[] changed = {false};
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM5, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor,
                    String signature, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM5,
                        super.visitMethod(access, name, descriptor, signature, exceptions)) {
                    @Override
                    public void visitFieldInsn(int opcode, String owner, String field, String fieldDescriptor) {
                        // A static read becomes a static call leaving the same Map on the stack,
                        // so the copied frames stay valid.
                        if (opcode == Opcodes.GETSTATIC && owner.equals("net/minecraft/launchwrapper/Launch")
                                && field.equals("blackboard")) {
                            super.visitMethodInsn(Opcodes.INVOKESTATIC, SELF, "blackboard", "()Ljava/util/Map;", false);
                            changed[0] = true;
                        } else {
                            super.visitFieldInsn(opcode, owner, field, fieldDescriptor);
                        }
                    }
                };
            }
        }, 0);
        // Classes that never read the blackboard keep their original bytes.
        return changed[0] ? writer.toByteArray() : bytes;
    }
}
