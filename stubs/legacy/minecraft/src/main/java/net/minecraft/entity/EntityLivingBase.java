package net.minecraft.entity;

import java.util.*;
import net.minecraft.potion.*;
import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: an entity with health, movement input and potion effects. */
public class EntityLivingBase extends Entity {
    public float field_70701_bs, field_70702_br;
    private HashMap<Integer, PotionEffect> field_70713_bf = new HashMap<>();

    public EntityLivingBase(World world) { super(world); }

    @Override
    protected void func_70088_a() { field_70180_af.func_75682_a(6, 20.0F); }

}
