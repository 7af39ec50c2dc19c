package io.netty.buffer;

import java.nio.*;
import java.util.*;

/** Stand-in for netty's ByteBuf as bundled with Minecraft 1.7.10: a growable big-endian byte buffer. */
public class ByteBuf {
    private byte[] data;
    private int reader, writer;

    public ByteBuf() { data = new byte[64]; }
    /**
     * Copies the bytes, where netty's wrappedBuffer shares the array.
     */
    public ByteBuf(byte[] bytes) { data = bytes.clone(); writer = bytes.length; }

    private ByteBuffer out(int n) {
        if (writer + n > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writer + n));
        ByteBuffer view = ByteBuffer.wrap(data, writer, n);
        writer += n;
        return view;
    }

    private ByteBuffer in(int n) {
        if (reader + n > writer) throw new IndexOutOfBoundsException("readerIndex(" + reader + ") + length(" + n + ") exceeds writerIndex(" + writer + ")");
        ByteBuffer view = ByteBuffer.wrap(data, reader, n);
        reader += n;
        return view;
    }

    public ByteBuf writeByte(int v) { out(1).put((byte) v); return this; }
    public ByteBuf writeBoolean(boolean v) { return writeByte(v ? 1 : 0); }
    public ByteBuf writeInt(int v) { out(4).putInt(v); return this; }
    public ByteBuf writeBytes(byte[] v) { out(v.length).put(v); return this; }
    public byte readByte() { return in(1).get(); }
    public boolean readBoolean() { return readByte() != 0; }
    public int readInt() { return in(4).getInt(); }
    public ByteBuf readBytes(byte[] into) { in(into.length).get(into); return this; }
    public int readableBytes() { return writer - reader; }
    /**
     * A copy of the written bytes; netty returns the backing array itself.
     */
    public byte[] array() { return Arrays.copyOf(data, writer); }
}
