package net.minecraftforge.common.capabilities;

/** Stand-in for Forge's capability token (compared by identity). */
public final class Capability<T> {
    private final String name;
    public Capability(String name) { this.name = name; }
    @Override public String toString() { return "Capability[" + name + "]"; }
}
