package thaumcraft.client.lib;

import java.util.*;
import net.minecraft.client.gui.*;

/** Stand-in for Thaumcraft 4: short on-screen notifications that expire after 100 frames. */
public class REHNotifyHandler {
    public final List<Object[]> notifications = new ArrayList<>();
    private final FontRenderer font = new FontRenderer();

    public void add(String text, int color) { notifications.add(new Object[] { text, color, 100 }); }

    public void render(float partialTicks) {
        int y = 4;
        for (Object[] n : new ArrayList<>(notifications)) {
            font.drawString((String) n[0], 4, y, (Integer) n[1]);
            y += 10;
            n[2] = (Integer) n[2] - 1;
            if ((Integer) n[2] <= 0) notifications.remove(n);
        }
    }
}
