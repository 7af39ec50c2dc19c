package com.mojang.brigadier.arguments;

import com.mojang.brigadier.*;
import com.mojang.brigadier.exceptions.*;

/** Stand-in for brigadier's argument parser. */
public interface ArgumentType<T> { T parse(StringReader reader) throws CommandSyntaxException; }
