package com.mojang.logging;

import org.slf4j.*;

/** Stand-in for Mojang's logging helper: an slf4j logger named after the calling class. */
public final class LogUtils {
    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);
    private LogUtils() {}
    public static Logger getLogger() { return LoggerFactory.getLogger(WALKER.getCallerClass()); }
}
