// Host stand-in: reads the plain metadata JSON of an entity or form from /metadata/<number>.json on the
// class path: "fields" (name -> text|long|int|decimal|date|boolean|basedata:<entity>), "entries" (name ->
// {"fields": ...}, and "entity" when its rows are stored as that entity's rows, "aliases" (field -> that entity's
// field kept in the same column)), "controls" (key -> kind), "plugins" (class names in order), and for a form over another
// entity's rows, "entity" (the entity whose rows it shows).
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;

public final class Metadata {

    private static final Map<String, JSONObject> JSONS = new ConcurrentHashMap<>();
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private Metadata() {
    }

    public static boolean exists(String number) {
        return Metadata.class.getResource("/metadata/" + number + ".json") != null;
    }

    public static JSONObject json(String number) {
        return JSONS.computeIfAbsent(number, key -> {
            try (InputStream in = Metadata.class.getResourceAsStream("/metadata/" + key + ".json")) {
                if (in == null) {
                    throw new IllegalArgumentException("no metadata for " + key);
                }
                java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                    bytes.write(buffer, 0, read);
                }
                return JSON.parseObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8), Feature.OrderedField);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The entity whose rows a form or entity number stands for. */
    public static String storeEntity(String number) {
        String entity = json(number).getString("entity");
        return entity == null ? number : storeEntity(entity);
    }

    public static MainEntityType type(String number) {
        return TYPES.computeIfAbsent(number, key -> {
            // a bill (numbered, with a status) has a bill entity type
            JSONObject sourceJson = json(storeEntity(key));
            MainEntityType type = sourceJson.containsKey("billnoprefix") ? new kd.bos.entity.BillEntityType(key)
                    : new MainEntityType(key);
            String source = storeEntity(key);
            fill(type, json(source));
            if (!source.equals(key)) {
                fill(type, json(key));
            }
            return type;
        });
    }

    private static void fill(DynamicObjectType type, JSONObject json) {
        type.addProperty(new DynamicProperty("id", Long.class, 0L));
        JSONObject fields = json.getJSONObject("fields");
        if (fields != null) {
            fields.forEach((name, kind) -> type.addProperty(DynamicProperty.of(name, (String) kind)));
        }
        JSONObject aliases = json.getJSONObject("aliases");
        if (aliases != null) {
            aliases.forEach((alias, name) -> type.addAlias(alias, (String) name));
        }
        JSONObject defaults = json.getJSONObject("defaults");
        if (defaults != null) {
            defaults.forEach((name, value) -> {
                DynamicProperty property = type.getProperty(name);
                if (property != null) {
                    // a reference's default is its id
                    property.setDefValue(property.isBasedata() && value instanceof Number ? ((Number) value).longValue() : value);
                }
            });
        }
        JSONObject entries = json.getJSONObject("entries");
        if (entries != null) {
            entries.forEach((name, entry) -> {
                // an entry whose rows are another entity's rows ("entity") has that entity's fields too
                String rowEntity = ((JSONObject) entry).getString("entity");
                DynamicObjectType itemType = new DynamicObjectType(rowEntity == null ? name : rowEntity);
                itemType.addProperty(new DynamicProperty("seq", Integer.class, 0));
                if (rowEntity != null) {
                    fill(itemType, json(rowEntity));
                }
                fill(itemType, (JSONObject) entry);
                type.addProperty(DynamicProperty.entry(name, itemType));
            });
        }
    }
}
