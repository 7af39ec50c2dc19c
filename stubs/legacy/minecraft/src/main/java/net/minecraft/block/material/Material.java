package net.minecraft.block.material;

/** Stand-in for Minecraft 1.7.10: block materials (solid / liquid / replaceable). */
public class Material {
    public static final Material field_151579_a = new Material(false, false, true);
    public static final Material field_151576_e = new Material(true, false, false);
    public static final Material field_151587_i = new Material(false, true, true);
    public static final Material field_151586_h = new Material(false, true, true);
    public static final Material field_151581_o = new Material(false, false, true);
    public static final Material wood = new Material(true, false, false);
    public static final Material ground = new Material(true, false, false);
    public static final Material leaves = new Material(true, false, false);
    public static final Material glass = new Material(true, false, false);
    public static final Material iron = new Material(true, false, false);
    public static final Material plants = new Material(false, false, false);

    public final boolean solid, liquid, replaceable;

    public Material(boolean solid, boolean liquid, boolean replaceable) {
        this.solid = solid; this.liquid = liquid; this.replaceable = replaceable;
    }

}
