package github.com.gengyoubo.mfcl.bridge;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/** Registry of client renderers for held items whose look depends on live game state. */
public final class LegacyDynamicItems {
    /** One frame of a dynamic item: captured legacy geometry with icons resolved. */
    public record Drawing(List<LegacyVertexStream.Primitive> primitives) {
        public Drawing { primitives = List.copyOf(primitives); }
    }

    /** Draws some items for some render transforms (legacy ItemRenderType names). */
    public interface Renderer {
        String id();

        boolean supports(String itemKey, String transform);

        Optional<Drawing> capture(LegacyClientData.Stack stack, String transform) throws Exception;
    }

    private final List<Renderer> renderers = new CopyOnWriteArrayList<>();

    public LegacyDynamicItems(LegacyServices services) {
    }

    public void register(Renderer renderer) {
        renderers.add(renderer);
    }

    public boolean supports(String itemKey, String transform) {
        return renderers.stream().anyMatch(renderer -> renderer.supports(itemKey, transform));
    }

    /** Asks the first renderer that supports the item and transform; empty when none does. */
    public Optional<Drawing> capture(LegacyClientData.Stack stack, String transform) throws Exception {
        for (Renderer renderer : renderers)
            if (renderer.supports(stack.key(), transform)) return renderer.capture(stack, transform);
        return Optional.empty();
    }
}
