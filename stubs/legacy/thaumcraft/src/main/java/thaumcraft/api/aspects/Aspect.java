package thaumcraft.api.aspects;

import java.util.*;
import net.minecraft.util.*;

/** Stand-in for Thaumcraft 4: an aspect with tag, colour and the two aspects it is made of. */
public class Aspect {
    public static final LinkedHashMap<String, Aspect> aspects = new LinkedHashMap<>();
    public static final Aspect AIR = new Aspect("aer", 0xFFFF7E), EARTH = new Aspect("terra", 0x56C000),
        FIRE = new Aspect("ignis", 0xFF5A01), WATER = new Aspect("aqua", 0x3CD4FC),
        ORDER = new Aspect("ordo", 0xD5D4EC), ENTROPY = new Aspect("perditio", 0x404040);
    public static final Aspect LIGHT = new Aspect("lux", 0xFFF663, AIR, FIRE), MOTION = new Aspect("motus", 0xCDCCF4, AIR, ORDER),
        LIFE = new Aspect("victus", 0xDE0005, WATER, EARTH), CRYSTAL = new Aspect("vitreus", 0x80FFFF, EARTH, ORDER),
        ENERGY = new Aspect("potentia", 0xC0FFFF, ORDER, FIRE), PLANT = new Aspect("herba", 0x01AC00, LIFE, EARTH),
        TREE = new Aspect("arbor", 0x876531, AIR, PLANT), METAL = new Aspect("metallum", 0xB5B5CD, EARTH, CRYSTAL),
        MAGIC = new Aspect("praecantatio", 0x9700C0, ENERGY, AIR), MIND = new Aspect("cognitio", 0xFFC2B3, FIRE, MAGIC),
        ELDRITCH = new Aspect("alienis", 0x805080, MAGIC, ENTROPY);

    private final String tag;
    private final int color;
    private final Aspect[] components;

    public Aspect(String tag, int color, Aspect... components) {
        this.tag = tag;
        this.color = color;
        this.components = components;
        // A second aspect with the same tag replaces the first in this stub, where Thaumcraft's
        // constructor throws IllegalArgumentException.
        aspects.put(tag, this);
    }

    public static Aspect getAspect(String tag) { return aspects.get(tag); }
    public String getTag() { return tag; }
    public int getColor() { return color; }
    public Aspect[] getComponents() { return components; }
    public boolean isPrimal() { return components.length == 0; }
    public ResourceLocation getImage() { return new ResourceLocation("thaumcraft", "textures/aspects/" + tag + ".png"); }

    public static Aspect combine(Aspect a, Aspect b) {
        for (Aspect c : aspects.values())
            if (c.components.length == 2 && (c.components[0] == a && c.components[1] == b || c.components[0] == b && c.components[1] == a)) return c;
        return null;
    }

    @Override
    public String toString() { return tag; }
}
