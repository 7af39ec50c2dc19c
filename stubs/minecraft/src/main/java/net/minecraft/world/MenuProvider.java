package net.minecraft.world;

import net.minecraft.network.chat.*;
import net.minecraft.world.inventory.*;

/** Stand-in for Minecraft 1.20.1: something that can open a named menu. */
public interface MenuProvider extends MenuConstructor { Component m_5446_(); }
