package net.minecraft.world.level.block;

import net.minecraft.core.*;
import net.minecraft.network.chat.*;
import net.minecraft.world.*;
import net.minecraft.world.inventory.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.state.*;

/** Stand-in for Minecraft 1.20.1: the crafting table, which offers the crafting menu. */
public class CraftingTableBlock extends Block {
    public CraftingTableBlock(Properties properties) { super(properties); }
    @Override public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
        // Builds the menu without the level-and-position access the real table supplies.
        return new SimpleMenuProvider((id, inventory, player) -> new CraftingMenu(id, inventory), Component.m_237115_("container.crafting"));
    }
}
