package net.minecraft.client;

import java.util.*;

/** Stand-in for Minecraft 1.20.1's options: the fields and key mappings in use. */
public class Options {
    public final KeyMapping f_92093_ = new KeyMapping("key.swapOffhand", 70, "key.categories.inventory");
    public final List<KeyMapping> f_92059_ = new ArrayList<>(List.of(f_92093_));
    public boolean f_92126_ = true;
    public String f_92075_ = "en_us";
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    public OptionInstance<Integer> m_231984_() { return renderDistance; }
}
