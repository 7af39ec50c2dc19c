package net.minecraftforge.fml.common;

import java.lang.annotation.*;

/** Stand-in for FML's mod entry marker; the value is the mod id. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE) public @interface Mod { String value(); }
