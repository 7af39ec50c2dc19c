package cpw.mods.fml.common.network;

import io.netty.buffer.*;
import java.io.*;
import net.minecraft.nbt.*;

/** Stand-in for FML 1.7.10: strings, tags and stacks on a ByteBuf. */
public class ByteBufUtils {
    public static void writeUTF8String(ByteBuf buf, String text) {
        byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // A four-byte length, where FML writes a VarInt.
        buf.writeInt(bytes.length);
        buf.writeBytes(bytes);
    }

    public static String readUTF8String(ByteBuf buf) {
        byte[] bytes = new byte[buf.readInt()];
        buf.readBytes(bytes);
        return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    public static void writeTag(ByteBuf buf, NBTTagCompound tag) {
        try {
            byte[] bytes = tag == null ? new byte[0] : CompressedStreamTools.func_74798_a(tag);
            // An int length, 0 for null; Minecraft writes a short, -1 for null.
            buf.writeInt(bytes.length);
            buf.writeBytes(bytes);
        } catch (IOException failure) { throw new IllegalStateException(failure); }
    }

    public static NBTTagCompound readTag(ByteBuf buf) {
        byte[] bytes = new byte[buf.readInt()];
        buf.readBytes(bytes);
        try {
            return bytes.length == 0 ? null : CompressedStreamTools.func_152457_a(bytes, new NBTSizeTracker(2097152));
        } catch (IOException failure) { throw new IllegalStateException(failure); }
    }

}
