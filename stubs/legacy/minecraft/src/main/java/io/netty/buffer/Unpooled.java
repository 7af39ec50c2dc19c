package io.netty.buffer;

/** Stand-in for netty's Unpooled as bundled with Minecraft 1.7.10: makes heap buffers. */
public final class Unpooled {
    private Unpooled() { }

    public static ByteBuf buffer() { return new ByteBuf(); }
    public static ByteBuf wrappedBuffer(byte[] bytes) { return new ByteBuf(bytes); }
}
