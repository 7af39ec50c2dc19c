package net.minecraft.nbt;

import java.util.*;

/** Stand-in for Minecraft 1.20.1: an NBT list whose elements share one type. */
public final class ListTag extends java.util.AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    @Override public byte m_7060_() { return TAG_LIST; }
    public byte m_7264_() { return list.isEmpty() ? 0 : list.get(0).m_7060_(); }
    @Override public Tag get(int index) { return list.get(index); }
    @Override public int size() { return list.size(); }
    /**
     * Accepts any tag type; Minecraft's ListTag throws UnsupportedOperationException when the new
     * tag's type differs from the list's element type.
     */
    @Override public Tag set(int index, Tag tag) { return list.set(index, tag); }
    @Override public void add(int index, Tag tag) {
        if (!list.isEmpty() && tag.m_7060_() != m_7264_()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + m_7264_());
        }
        list.add(index, tag);
    }
    @Override public Tag remove(int index) { return list.remove(index); }
    public CompoundTag m_128728_(int index) { return index < size() && get(index) instanceof CompoundTag c ? c : new CompoundTag(); }
    public String m_128778_(int index) { return index < size() ? get(index).m_7916_() : ""; }
    @Override public ListTag m_6426_() { ListTag copy = new ListTag(); list.forEach(tag -> copy.add(tag.m_6426_())); return copy; }
    @Override public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < size(); i++) { out.append(i == 0 ? "" : ",").append(get(i)); }
        return out.append(']').toString();
    }
}
