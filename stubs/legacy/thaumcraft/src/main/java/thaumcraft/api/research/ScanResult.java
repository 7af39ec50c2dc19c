package thaumcraft.api.research;

import java.util.*;
import net.minecraft.entity.*;

/** Stand-in for Thaumcraft 4: what a thaumometer scan points at (1 item/block, 2 entity, 3 phenomenon). */
public class ScanResult {
    public byte type;
    public int id, meta;
    public Entity entity;
    public String phenomena;

    public ScanResult(byte type, int id, int meta, Entity entity, String phenomena) {
        this.type = type; this.id = id; this.meta = meta; this.entity = entity; this.phenomena = phenomena;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ScanResult s && s.type == type && s.id == id && s.meta == meta && s.entity == entity && Objects.equals(s.phenomena, phenomena);
    }

    @Override
    public int hashCode() { return Objects.hash(type, id, meta, phenomena); }
}
