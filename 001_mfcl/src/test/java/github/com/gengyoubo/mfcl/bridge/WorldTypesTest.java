/*
 * Unit checks that need no game start: legacy sound ids and sounds.json definitions turned into
 * modern form, and the answers HostWorldAccess gives through its default methods alone.
 */
package github.com.gengyoubo.mfcl.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Legacy sound translation and what a client-side HostWorldAccess answers by default. */
class WorldTypesTest {
    @Test
    void legacySoundIdsBecomeModernEvents() {
        // A namespaced id keeps its namespace in lower case, while bare legacy names such as
        // random.click become vanilla events with a different path.
        assertEquals("thaumcraft:zap", LegacySounds.modernId("Thaumcraft:Zap"));
        assertEquals("minecraft:ui.button.click", LegacySounds.modernId("random.click"));
        assertEquals("minecraft:block.wool.break", LegacySounds.modernId("dig.cloth"));
        assertEquals("minecraft:block.stone.step", LegacySounds.modernId("step.stone"));
    }

    @Test
    void legacySoundsJsonGetsNamespacedLowerCaseFiles() {
        // Traced: the key Zap becomes zap and category is dropped. The bare Zap1 gains the mod
        // namespace, wand becomes a file entry that keeps stream, and even the event entry
        // random.click gets the thaumcraft namespace.
        var modern = LegacySounds.definitions("thaumcraft", "{\"Zap\":{\"category\":\"master\",\"sounds\":"
                + "[\"Zap1\",{\"name\":\"wand\",\"stream\":true},{\"name\":\"random.click\",\"type\":\"event\"}]}}");
        assertEquals("{\"zap\":{\"sounds\":[\"thaumcraft:zap1\",{\"name\":\"thaumcraft:wand\",\"type\":\"file\","
                + "\"stream\":true},{\"name\":\"thaumcraft:random.click\",\"type\":\"event\"}]}}", modern.toString());
    }

    @Test
    void clientWorldDefaultsRefuseAuthoritativeChanges() {
        // Every call goes to the interface's default body; invokeDefault throws for an abstract
        // method, so the test can only touch methods that have defaults.
        InvocationHandler onlyDefaults = (proxy, method, args) -> InvocationHandler.invokeDefault(proxy, method, args);
        HostWorldAccess client = (HostWorldAccess) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HostWorldAccess.class}, onlyDefaults);
        assertEquals(0L, client.seed());
        assertNull(client.legacySaveDirectory());
        assertNull(client.existingEntity(UUID.randomUUID()));
        assertFalse(client.canPlaceBlock(new HostWorldAccess.Block("minecraft:stone", 0), 0, 64, 0));
        assertThrows(UnsupportedOperationException.class, () -> client.setBiome(0, 0, "minecraft:plains"));
        assertThrows(UnsupportedOperationException.class, () -> client.transferPlayer(
                new HostWorldAccess.Transfer(UUID.randomUUID(), 7, 0, 64, 0, 0F, 0F, null)));
    }
}
