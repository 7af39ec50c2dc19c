package github.com.gengyoubo.mfcl.bridge;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/** Registry of held-item scanners such as the Thaumometer. */
public final class LegacyHeldScanners {
    /** Reads a scanning item's requests and completes them on the server. */
    public interface Scanner {
        String id();

        boolean supports(String itemKey);

        /** Whether a client-to-server legacy packet is this scanner's completed scan. */
        boolean completion(Object legacyPacket);

        LegacyItemUse.Scan read(Object legacyPacket) throws Exception;

        /** The action-bar prompt for the item's pending scan, or null. */
        String prompt(Object legacyItem) throws Exception;

        boolean complete(Object world, Object player, Object legacyHeldStack, LegacyItemUse.Scan reported,
                String researchKey) throws Exception;
    }

    private final List<Scanner> scanners = new CopyOnWriteArrayList<>();

    public LegacyHeldScanners(LegacyServices services) {
    }

    public void register(Scanner scanner) {
        scanners.add(scanner);
    }

    /** The first registered scanner that supports the item. */
    public Optional<Scanner> forItem(String itemKey) {
        return scanners.stream().filter(scanner -> scanner.supports(itemKey)).findFirst();
    }
}
