package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;

/** Stand-in for Minecraft 1.20.1: the note block with its pitch. */
public class NoteBlock extends Block {
    public static final IntegerProperty f_55013_ = BlockStateProperties.f_61420_;
    public NoteBlock(Properties properties) { super(properties); }
    /**
     * Only note is declared; the real block also has instrument and powered.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_55013_); }
}
