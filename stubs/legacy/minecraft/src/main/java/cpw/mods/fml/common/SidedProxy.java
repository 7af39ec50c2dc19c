package cpw.mods.fml.common;

import java.lang.annotation.*;

/** Stand-in for FML 1.7.10: a static field filled with the client or the server proxy class. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SidedProxy {
    String clientSide();
    String serverSide();
}
