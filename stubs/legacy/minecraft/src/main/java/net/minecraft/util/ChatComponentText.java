package net.minecraft.util;

/** Stand-in for Minecraft 1.7.10: literal chat text. */
public class ChatComponentText implements IChatComponent {
    private final String text;

    public ChatComponentText(String text) { this.text = text; }

    @Override
    public String func_150260_c() { return text; }

    /**
     * toString gives only the text, unlike the game's debug form with siblings and style.
     */
    @Override
    public String toString() { return text; }
}
