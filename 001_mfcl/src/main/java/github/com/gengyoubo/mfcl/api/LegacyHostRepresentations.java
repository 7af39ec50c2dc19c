package github.com.gengyoubo.mfcl.api;

/** Legacy stand-ins for host-only items, blocks and entities, registered on first request. */
public interface LegacyHostRepresentations {
    LegacyStack item(String hostItemId);

    LegacyStack block(String hostBlockId);

    String entity(String hostEntityId);
}
