package net.minecraft.network;

import java.io.*;
import java.nio.*;
import java.nio.charset.*;
import java.util.*;
import net.minecraft.core.*;

/** Stand-in for Minecraft 1.20.1's packet buffer: a growable byte array with a read index (VarInts, UTF-8 strings). */
public class FriendlyByteBuf {
    private byte[] data;
    private int writer;
    private int reader;
    public FriendlyByteBuf() { this(new byte[0]); }
    public FriendlyByteBuf(byte[] bytes) { this.data = bytes.clone(); this.writer = bytes.length; }
    public byte[] array() { return Arrays.copyOf(data, writer); }
    public FriendlyByteBuf writeByte(int value) {
        if (writer == data.length) data = Arrays.copyOf(data, Math.max(16, data.length * 2));
        data[writer++] = (byte) value;
        return this;
    }
    public byte readByte() {
        if (reader >= writer) throw new IndexOutOfBoundsException("Read past the end of the buffer");
        return data[reader++];
    }
    public FriendlyByteBuf writeBytes(byte[] bytes) { for (byte b : bytes) writeByte(b); return this; }
    public byte[] readBytes(int length) { byte[] out = new byte[length]; for (int i = 0; i < length; i++) out[i] = readByte(); return out; }
    public FriendlyByteBuf writeBoolean(boolean value) { return writeByte(value ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }
    public FriendlyByteBuf writeInt(int value) { return writeBytes(ByteBuffer.allocate(4).putInt(value).array()); }
    public int readInt() { return ByteBuffer.wrap(readBytes(4)).getInt(); }
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) { writeByte(value & 0x7F | 0x80); value >>>= 7; }
        return writeByte(value);
    }
    public int m_130242_() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }
    public FriendlyByteBuf m_130072_(String value, int maxLength) {
        if (value.length() > maxLength) throw new IllegalArgumentException("String too big (" + value.length() + " > " + maxLength + ")");
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        return writeBytes(bytes);
    }
    /**
     * Reads all the bytes before any limit check and throws IllegalStateException; Minecraft first
     * rejects a byte length above maxLength times 3 and throws DecoderException.
     */
    public String m_130136_(int maxLength) {
        String value = new String(readBytes(m_130242_()), StandardCharsets.UTF_8);
        if (value.length() > maxLength) throw new IllegalStateException("String too long (" + value.length() + " > " + maxLength + ")");
        return value;
    }
    public FriendlyByteBuf m_130087_(byte[] bytes) { m_130130_(bytes.length); return writeBytes(bytes); }
    public byte[] m_130101_(int maxLength) {
        int length = m_130242_();
        if (length > maxLength) throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        return readBytes(length);
    }
    /**
     * Writes three 4-byte ints; Minecraft packs the position into one long with BlockPos.asLong,
     * so the byte layouts differ.
     */
    public FriendlyByteBuf m_130064_(BlockPos pos) { return writeInt(pos.m_123341_()).writeInt(pos.m_123342_()).writeInt(pos.m_123343_()); }
    public BlockPos m_130135_() { return new BlockPos(readInt(), readInt(), readInt()); }
}
