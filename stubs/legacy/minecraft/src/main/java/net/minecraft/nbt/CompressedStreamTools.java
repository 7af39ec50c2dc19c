package net.minecraft.nbt;

import java.io.*;
import java.util.*;
import java.util.zip.*;

/** Stand-in for Minecraft 1.7.10: gzip NBT in the binary tag format (type ids 1..11). */
public class CompressedStreamTools {
    public static byte[] func_74798_a(NBTTagCompound tag) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(bytes))) { write(out, tag); }
        return bytes.toByteArray();
    }

    public static NBTTagCompound func_152457_a(byte[] data, NBTSizeTracker tracker) throws IOException {
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(data)))) { return read(in, tracker); }
    }

    public static void write(DataOutput out, NBTTagCompound tag) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        payload(out, tag);
    }

    public static NBTTagCompound read(DataInput in, NBTSizeTracker tracker) throws IOException {
        if (in.readByte() != 10) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (NBTTagCompound) payload(in, 10, tracker, 0);
    }

    static int type(Object v) {
        if (v instanceof Byte) return 1;
        if (v instanceof Short) return 2;
        if (v instanceof Integer) return 3;
        if (v instanceof Long) return 4;
        if (v instanceof Float) return 5;
        if (v instanceof Double) return 6;
        if (v instanceof byte[]) return 7;
        if (v instanceof String) return 8;
        if (v instanceof NBTTagList) return 9;
        if (v instanceof NBTTagCompound) return 10;
        if (v instanceof int[]) return 11;
        throw new IllegalArgumentException("Not an NBT value: " + v);
    }

    static void payload(DataOutput out, Object v) throws IOException {
        switch (type(v)) {
            case 1 -> out.writeByte((Byte) v);
            case 2 -> out.writeShort((Short) v);
            case 3 -> out.writeInt((Integer) v);
            case 4 -> out.writeLong((Long) v);
            case 5 -> out.writeFloat((Float) v);
            case 6 -> out.writeDouble((Double) v);
            case 7 -> { out.writeInt(((byte[]) v).length); out.write((byte[]) v); }
            case 8 -> out.writeUTF((String) v);
            case 9 -> {
                NBTTagList list = (NBTTagList) v;
                out.writeByte(list.tagList.isEmpty() ? 0 : type(list.tagList.get(0)));
                out.writeInt(list.tagList.size());
                for (Object e : list.tagList) payload(out, e);
            }
            case 10 -> {
                for (Map.Entry<String, Object> e : ((NBTTagCompound) v).tagMap.entrySet()) {
                    out.writeByte(type(e.getValue()));
                    out.writeUTF(e.getKey());
                    payload(out, e.getValue());
                }
                out.writeByte(0);
            }
            default -> { int[] ints = (int[]) v; out.writeInt(ints.length); for (int i : ints) out.writeInt(i); }
        }
    }

    static Object payload(DataInput in, int type, NBTSizeTracker t, int depth) throws IOException {
        // Throws IOException here, while Minecraft throws a RuntimeException for depth over 512.
        if (depth > 512) throw new IOException("NBT tag too deep");
        // Charges a flat 8 per tag, plus n per byte-array byte and 4 per int, while Minecraft
        // charges each tag type its own size.
        t.add(8);
        switch (type) {
            case 1: return in.readByte();
            case 2: return in.readShort();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 5: return in.readFloat();
            case 6: return in.readDouble();
            case 7: { int n = in.readInt(); t.add(n); byte[] b = new byte[n]; in.readFully(b); return b; }
            case 8: return in.readUTF();
            case 9: {
                int inner = in.readByte(), n = in.readInt();
                NBTTagList list = new NBTTagList();
                for (int i = 0; i < n; i++) list.tagList.add(payload(in, inner, t, depth + 1));
                return list;
            }
            case 10: {
                NBTTagCompound tag = new NBTTagCompound();
                for (int inner; (inner = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    tag.tagMap.put(key, payload(in, inner, t, depth + 1));
                }
                return tag;
            }
            case 11: { int n = in.readInt(); t.add(4L * n); int[] v = new int[n]; for (int i = 0; i < n; i++) v[i] = in.readInt(); return v; }
            default: throw new IOException("Unknown NBT type " + type);
        }
    }
}
