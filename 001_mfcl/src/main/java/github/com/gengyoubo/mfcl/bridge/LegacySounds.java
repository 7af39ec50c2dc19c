package github.com.gengyoubo.mfcl.bridge;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Locale;
import java.util.Map;

/** Translates legacy sound ids and sounds.json files into the modern sound format. */
public final class LegacySounds {
    private LegacySounds() {
    }

    /** Legacy vanilla sound names whose modern event is not derived by the dig/step rule. */
    private static final Map<String, String> VANILLA = Map.ofEntries(
            Map.entry("random.click", "ui.button.click"),
            Map.entry("random.orb", "entity.experience_orb.pickup"),
            Map.entry("random.levelup", "entity.player.levelup"),
            Map.entry("random.pop", "entity.item.pickup"),
            Map.entry("random.fizz", "block.fire.extinguish"),
            Map.entry("random.explode", "entity.generic.explode"),
            Map.entry("random.break", "entity.item.break"),
            Map.entry("random.bow", "entity.arrow.shoot"),
            Map.entry("random.bowhit", "entity.arrow.hit"),
            Map.entry("random.glass", "block.glass.break"),
            Map.entry("random.anvil_land", "block.anvil.land"),
            Map.entry("random.anvil_use", "block.anvil.use"),
            Map.entry("random.door_open", "block.wooden_door.open"),
            Map.entry("random.door_close", "block.wooden_door.close"),
            Map.entry("random.chestopen", "block.chest.open"),
            Map.entry("random.chestclosed", "block.chest.close"),
            Map.entry("random.burp", "entity.player.burp"),
            Map.entry("random.eat", "entity.generic.eat"),
            Map.entry("random.drink", "entity.generic.drink"),
            Map.entry("random.splash", "entity.generic.splash"),
            Map.entry("random.successful_hit", "entity.arrow.hit_player"),
            Map.entry("fire.fire", "block.fire.ambient"),
            Map.entry("fire.ignite", "item.flintandsteel.use"),
            Map.entry("liquid.water", "block.water.ambient"),
            Map.entry("liquid.lava", "block.lava.ambient"),
            Map.entry("liquid.lavapop", "block.lava.pop"),
            Map.entry("liquid.splash", "entity.generic.splash"),
            Map.entry("portal.portal", "block.portal.ambient"),
            Map.entry("portal.travel", "block.portal.travel"),
            Map.entry("portal.trigger", "block.portal.trigger"),
            Map.entry("mob.endermen.portal", "entity.enderman.teleport"),
            Map.entry("mob.ghast.fireball", "entity.ghast.shoot"),
            Map.entry("mob.wither.spawn", "entity.wither.spawn"),
            Map.entry("ambient.weather.thunder", "entity.lightning_bolt.thunder"),
            Map.entry("tile.piston.out", "block.piston.extend"),
            Map.entry("tile.piston.in", "block.piston.contract"),
            Map.entry("game.player.hurt", "entity.player.hurt"),
            Map.entry("note.harp", "block.note_block.harp"),
            Map.entry("note.pling", "block.note_block.pling"),
            Map.entry("note.bass", "block.note_block.bass"),
            Map.entry("note.bd", "block.note_block.basedrum"),
            Map.entry("note.snare", "block.note_block.snare"),
            Map.entry("note.hat", "block.note_block.hat"));
    /** Legacy step-sound materials whose modern block sound group has another name. */
    private static final Map<String, String> MATERIALS = Map.of("cloth", "wool", "ladder", "ladder");

    /**
     * Namespaced ids keep their namespace and are lower-cased, as the pack's sounds.json events
     * are. Vanilla names go through the table and the dig/step rule ("dig.wood" becomes
     * block.wood.break); any other vanilla name keeps its dotted path under minecraft.
     */
    public static String modernId(String legacy) {
        int colon = legacy.indexOf(':');
        if (colon >= 0) {
            return path(legacy.substring(0, colon)) + ":" + path(legacy.substring(colon + 1));
        }
        String name = legacy.toLowerCase(Locale.ROOT);
        String known = VANILLA.get(name);
        if (known != null) return "minecraft:" + known;
        String[] parts = name.split("\\.");
        if (parts.length == 2 && (parts[0].equals("dig") || parts[0].equals("step"))) {
            return "minecraft:block." + MATERIALS.getOrDefault(parts[1], parts[1])
                    + (parts[0].equals("dig") ? ".break" : ".step");
        }
        return "minecraft:" + path(name);
    }

    /**
     * Converts one namespace's legacy sounds.json: event names and file names become valid,
     * lower-case resource paths (the pack copies .ogg files lower-cased), files without a
     * namespace get the file's own namespace, the legacy category is dropped and the entry type
     * "sound" becomes "file".
     */
    public static JsonObject definitions(String namespace, String legacySoundsJson) {
        JsonObject legacy = JsonParser.parseString(legacySoundsJson).getAsJsonObject();
        JsonObject modern = new JsonObject();
        for (Map.Entry<String, JsonElement> event : legacy.entrySet()) {
            JsonObject source = event.getValue().getAsJsonObject();
            JsonObject target = new JsonObject();
            if (source.has("replace")) target.add("replace", source.get("replace"));
            if (source.has("subtitle")) target.add("subtitle", source.get("subtitle"));
            JsonArray sounds = new JsonArray();
            if (source.has("sounds")) {
                for (JsonElement sound : source.getAsJsonArray("sounds")) sounds.add(sound(namespace, sound));
            }
            target.add("sounds", sounds);
            modern.add(path(event.getKey()), target);
        }
        return modern;
    }

    private static JsonElement sound(String namespace, JsonElement sound) {
        if (sound.isJsonPrimitive()) return new JsonPrimitive(file(namespace, sound.getAsString()));
        JsonObject source = sound.getAsJsonObject();
        JsonObject target = new JsonObject();
        boolean event = source.has("type") && source.get("type").getAsString().equals("event");
        // An event entry names another sound event, which is converted like a played id.
        target.addProperty("name", event ? modernId(withNamespace(namespace, source.get("name").getAsString()))
                : file(namespace, source.get("name").getAsString()));
        target.addProperty("type", event ? "event" : "file");
        for (String copied : new String[] {"volume", "pitch", "weight", "stream"}) {
            if (source.has(copied)) target.add(copied, source.get(copied));
        }
        return target;
    }

    private static String withNamespace(String namespace, String name) {
        return name.contains(":") ? name : namespace + ":" + name;
    }

    private static String file(String namespace, String name) {
        String full = withNamespace(namespace, name);
        int colon = full.indexOf(':');
        // Sound files are copied with lower-cased paths, and only lower-case characters are valid.
        return path(full.substring(0, colon)) + ":" + full.substring(colon + 1).toLowerCase(Locale.ROOT);
    }

    /** Lower-cases and replaces every character a modern resource path rejects with '_'. */
    private static String path(String value) {
        return value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9/._-]", "_");
    }
}
