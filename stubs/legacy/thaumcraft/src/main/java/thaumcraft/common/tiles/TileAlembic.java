package thaumcraft.common.tiles;

import thaumcraft.api.aspects.*;

/** Stand-in for Thaumcraft 4: the alembic: collects essentia rising from the furnace below. */
public class TileAlembic extends TileEssentia {
    private int ticks;

    public TileAlembic() { super(32); }

    @Override public boolean canUpdate() { return true; }

    @Override
    public void func_145845_h() {
        if (!server() || ++ticks % 5 != 0 || amount >= maxAmount) return;
        // Only a furnace directly below feeds it here; Thaumcraft 4 also feeds stacked alembics.
        if (!(neighbour(0, -1, 0) instanceof TileAlchemyFurnace furnace) || furnace.aspects.size() == 0) return;
        Aspect next = furnace.aspects.getAspects()[0];
        if (aspect != null && aspect != next) return;
        addToContainer(furnace.takeOne(), 1);
    }
}
