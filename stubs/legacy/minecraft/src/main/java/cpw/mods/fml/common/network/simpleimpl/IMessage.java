package cpw.mods.fml.common.network.simpleimpl;

import io.netty.buffer.*;

/** Stand-in for FML 1.7.10: a packet that writes and reads itself. */
public interface IMessage {
    void fromBytes(ByteBuf buf);
    void toBytes(ByteBuf buf);
}
