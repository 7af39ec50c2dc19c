package cpw.mods.fml.common.network.simpleimpl;

/** Stand-in for FML 1.7.10: handles one message type on one side, maybe answering. */
public interface IMessageHandler<REQ extends IMessage, REPLY extends IMessage> {
    REPLY onMessage(REQ message, MessageContext ctx);
}
