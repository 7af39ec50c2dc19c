package codechicken.lib.asm;

import net.minecraft.launchwrapper.*;

/** Stand-in for CodeChickenCore: a class member named in one namespace (owner/name/desc). */
public class ObfMapping {
    public static final boolean obfuscated = !Boolean.TRUE.equals(Launch.blackboard.get("fml.deobfuscatedEnvironment"));
    public final String s_owner, s_name, s_desc;

    public ObfMapping(String owner, String name, String desc) { s_owner = owner; s_name = name; s_desc = desc; }


    @Override
    public String toString() { return s_owner + "/" + s_name + s_desc; }
}
