package net.minecraft.util;

/** Stand-in for Minecraft 1.7.10: a domain:path resource name. */
public class ResourceLocation {
    private final String domain, path;

    public ResourceLocation(String domain, String path) { this.domain = domain.toLowerCase(); this.path = path; }

    public ResourceLocation(String name) {
        int colon = name.indexOf(':');
        // A colon at index 0 or 1 sets a short domain; Minecraft keeps minecraft.
        domain = colon < 0 ? "minecraft" : name.substring(0, colon).toLowerCase();
        path = colon < 0 ? name : name.substring(colon + 1);
    }

    public String func_110624_b() { return domain; }
    public String func_110623_a() { return path; }

    @Override
    public boolean equals(Object o) { return o instanceof ResourceLocation r && r.domain.equals(domain) && r.path.equals(path); }

    @Override
    public int hashCode() { return 31 * domain.hashCode() + path.hashCode(); }

    @Override
    public String toString() { return domain + ":" + path; }
}
