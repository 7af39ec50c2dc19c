package net.minecraft.world.item.context;

import net.minecraft.core.*;

/** Stand-in for Minecraft 1.20.1: an item used to place a block; a replaceable clicked block is placed into. */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean f_43628_;
    public BlockPlaceContext(UseOnContext context) {
        super(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(), context.m_43718_());
        relativePos = m_43718_().m_82425_().m_121945_(m_43718_().m_82434_());
        f_43628_ = m_43725_().m_8055_(m_43718_().m_82425_()).m_60629_(this);
    }
    @Override public BlockPos m_8083_() { return f_43628_ ? super.m_8083_() : relativePos; }
    public boolean m_7059_() { return f_43628_ || m_43725_().m_8055_(m_8083_()).m_60629_(this); }
}
