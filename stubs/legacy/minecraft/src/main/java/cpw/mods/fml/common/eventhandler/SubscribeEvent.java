package cpw.mods.fml.common.eventhandler;

import java.lang.annotation.*;

/** Stand-in for FML 1.7.10: marks an event listener method. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubscribeEvent { }
