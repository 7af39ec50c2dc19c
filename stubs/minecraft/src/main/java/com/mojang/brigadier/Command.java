package com.mojang.brigadier;

import com.mojang.brigadier.context.*;
import com.mojang.brigadier.exceptions.*;

/** Stand-in for brigadier's command body. */
@FunctionalInterface public interface Command<S> { int run(CommandContext<S> context) throws CommandSyntaxException; }
