package net.minecraft.world.level.block;

import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.world.level.block.state.BlockBehaviour.*;
import net.minecraft.world.level.material.*;

/** Stand-in for Minecraft 1.20.1: the vanilla blocks the stand-in world offers. */
public final class Blocks {
    /**
     * Air, cave_air and void_air are plain Block instances with the air flag here, where the real
     * game uses AirBlock.
     */
    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().m_60996_()));
    public static final Block f_50069_ = register("stone", new Block(Properties.m_284310_().m_60913_(1.5f, 6f)));
    public static final Block f_50440_ = register("grass_block", new Block(Properties.m_284310_().m_60913_(0.6f, 0.6f).m_60977_()));
    public static final Block f_50493_ = register("dirt", new Block(Properties.m_284310_().m_60913_(0.5f, 0.5f)));
    public static final Block f_50752_ = register("bedrock", new Block(Properties.m_284310_().m_60913_(-1f, 3600000f)));
    public static final Block f_49990_ = register("water", new LiquidBlock(Fluids.f_76193_, Properties.m_284310_().m_60910_().m_280170_()));
    public static final Block f_49991_ = register("lava", new LiquidBlock(Fluids.f_76195_, Properties.m_284310_().m_60910_().m_280170_().m_60953_(state -> 15)));
    public static final Block f_50083_ = register("fire", new Block(Properties.m_284310_().m_60910_().m_280170_().m_60953_(state -> 15)));
    public static final Block f_50087_ = register("chest", new ChestBlock(Properties.m_284310_().m_60913_(2.5f, 2.5f).m_60955_()));
    public static final Block f_50091_ = register("crafting_table", new CraftingTableBlock(Properties.m_284310_().m_60913_(2.5f, 2.5f)));
    public static final Block f_50332_ = register("hopper", new HopperBlock(Properties.m_284310_().m_60913_(3f, 4.8f).m_60955_()));
    public static final Block f_50256_ = register("cauldron", new Block(Properties.m_284310_().m_60913_(2f, 2f).m_60955_()));
    public static final Block f_50078_ = register("bookshelf", new Block(Properties.m_284310_().m_60913_(1.5f, 1.5f)));
    public static final Block f_50330_ = register("redstone_block", new PoweredBlock(Properties.m_284310_().m_60913_(5f, 6f)));
    static {
        register("diamond_block", new Block(Properties.m_284310_().m_60913_(5f, 6f)));
        register("glass", new Block(Properties.m_284310_().m_60913_(0.3f, 0.3f).m_60955_()));
        for (String id : new String[] {"cave_air", "void_air"}) { register(id, new Block(Properties.m_284310_().m_60996_())); }
        // These ten are plain no-collision Block instances, without their real classes' behaviour
        // such as sign text, torch attachment or crop growth.
        for (String id : new String[] {"oak_sign", "oak_wall_sign", "redstone_wall_torch", "wall_torch", "carrots", "potatoes",
            "nether_portal", "tripwire", "dead_bush", "soul_fire"}) {
            register(id, new Block(Properties.m_284310_().m_60910_()));
        }
    }
    private Blocks() {}
    private static Block register(String name, Block block) {
        return BuiltInRegistries.f_256975_.register(new ResourceLocation("minecraft", name), block);
    }
}
