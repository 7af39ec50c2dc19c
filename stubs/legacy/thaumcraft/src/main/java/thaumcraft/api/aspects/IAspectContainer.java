package thaumcraft.api.aspects;

/** Stand-in for Thaumcraft 4: a tile that holds aspects. */
public interface IAspectContainer {
    AspectList getAspects();
    void setAspects(AspectList aspects);
    int addToContainer(Aspect aspect, int amount);
    boolean takeFromContainer(Aspect aspect, int amount);
}
