package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.*;
import com.mojang.brigadier.exceptions.*;

/** Stand-in for Minecraft 1.20.1's selector parser; options in brackets are not supported and stay unread. */
public class EntitySelectorParser {
    private final StringReader reader;
    public EntitySelectorParser(StringReader reader) { this.reader = reader; }
    public EntitySelector m_121377_() throws CommandSyntaxException {
        if (!reader.canRead()) throw new CommandSyntaxException("Expected a selector or player name");
        // A name is read as one unquoted word; vanilla also accepts a UUID here.
        if (reader.peek() != '@') return new EntitySelector('n', reader.readUnquotedString());
        reader.skip();
        if (!reader.canRead() || "parsa".indexOf(reader.peek()) < 0) throw new CommandSyntaxException("Unknown selector type");
        return new EntitySelector(reader.read(), null);
    }
}
