// Host stand-in: the one in-memory store of a run. Rows are kept per entity by id as plain maps (a basedata
// value as the referenced id, an entry as a list of row maps) and loaded as DynamicObjects with their
// references resolved. Ids come from one counter. TX snapshots and restores it.
package kd.bos.host;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public final class Store {

    private static final int REFERENCE_DEPTH = 4;
    private static Store current = new Store();

    private Map<String, Map<Long, Map<String, Object>>> tables = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(1_000_000L);
    private final AtomicLong numbers = new AtomicLong();

    public static Store get() {
        return current;
    }

    /** Starts a new, empty store (a new run). */
    public static Store reset() {
        current = new Store();
        return current;
    }

    public long newId() {
        return ids.incrementAndGet();
    }

    /** The next bill number of the run's code rule. */
    public long newNumber() {
        return numbers.incrementAndGet();
    }

    private Map<Long, Map<String, Object>> table(String entity) {
        return tables.computeIfAbsent(Metadata.storeEntity(entity), key -> new LinkedHashMap<>());
    }

    public DynamicObject load(String entity, long id) {
        return load(entity, id, REFERENCE_DEPTH);
    }

    private DynamicObject load(String entity, long id, int depth) {
        Map<String, Object> row = table(entity).get(id);
        return row == null ? null : toObject(Metadata.type(entity), row, depth);
    }

    public List<DynamicObject> loadAll(String entity) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Map<String, Object> row : new ArrayList<>(table(entity).values())) {
            rows.add(toObject(Metadata.type(entity), row, REFERENCE_DEPTH));
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private DynamicObject toObject(DynamicObjectType type, Map<String, Object> row, int depth) {
        DynamicObject object = new DynamicObject(type);
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            if (!row.containsKey(property.getName())) {
                continue;
            }
            Object value = row.get(property.getName());
            if (property.isBasedata()) {
                long refId = value == null ? 0L : ((Number) value).longValue();
                object.set(property.getName(), depth > 0 && refId != 0L
                        ? load(property.getRefEntity(), refId, depth - 1) : null);
            } else if (property.isEntry()) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(property.getName());
                for (Object item : (List<Object>) value) {
                    // rows kept as another entity's rows are held by id
                    Map<String, Object> itemRow = item instanceof Number
                            ? table(property.getItemType().getName()).get(((Number) item).longValue())
                            : (Map<String, Object>) item;
                    if (itemRow != null) {
                        DynamicObject entryRow = toObject(property.getItemType(), itemRow, depth);
                        if (entryRow.getDataEntityType().getProperty("seq") != null && entryRow.getInt("seq") == 0) {
                            entryRow.set("seq", rows.size() + 1);
                        }
                        entryRow.markLoaded();
                        rows.add(entryRow);
                    }
                }
            } else {
                object.set(property.getName(), value);
            }
        }
        return object;
    }

    /** Writes the object (and its entry rows) to the store, giving ids to new rows. */
    public Object save(DynamicObject object) {
        String entity = object.getDataEntityType().getName();
        Map<String, Object> row = toRow(object);
        table(entity).put((Long) row.get("id"), row);
        return row.get("id");
    }

    private Map<String, Object> toRow(DynamicObject object) {
        if (object.getLong("id") == 0L) {
            object.set("id", newId());
        }
        Map<String, Object> row = new LinkedHashMap<>();
        for (IDataEntityProperty p : object.getDataEntityType().getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            Object value = object.get(property.getName());
            if (property.isBasedata()) {
                value = value == null ? 0L : ((DynamicObject) value).getPkValue();
            } else if (property.isEntry()) {
                List<Object> items = new ArrayList<>();
                String link = link(object.getDataEntityType().getName(), property.getName());
                for (DynamicObject item : (DynamicObjectCollection) value) {
                    if (link != null) {
                        item.set(link, object.get("id"));
                    }
                    Map<String, Object> itemRow = toRow(item);
                    if (Metadata.exists(item.getDataEntityType().getName())) {
                        // the row of another entity: stored in its table (a row read from there writes back only
                        // the fields set since), held here by id
                        Map<String, Object> stored = table(item.getDataEntityType().getName()).computeIfAbsent(
                                (Long) itemRow.get("id"), id -> new LinkedHashMap<>());
                        if (item.isLoaded() && !stored.isEmpty()) {
                            item.getChangedFields().stream().filter(itemRow::containsKey)
                                    .forEach(field -> stored.put(field, itemRow.get(field)));
                        } else {
                            stored.putAll(itemRow);
                        }
                        items.add(itemRow.get("id"));
                    } else {
                        items.add(itemRow);
                    }
                }
                value = items;
            }
            row.put(property.getName(), value);
        }
        return row;
    }

    /** The field by which the rows of an entry kept as another entity's rows name their bill ("link"), or null. */
    private static String link(String entity, String entryName) {
        if (!Metadata.exists(entity) || Metadata.json(entity).getJSONObject("entries") == null) {
            return null;
        }
        JSONObject entry = Metadata.json(entity).getJSONObject("entries").getJSONObject(entryName);
        return entry == null ? null : entry.getString("link");
    }

    public boolean delete(String entity, long id) {
        return table(entity).remove(id) != null;
    }

    /** A copy of every row, for a transaction to restore. */
    public Map<String, Map<Long, Map<String, Object>>> snapshot() {
        return copy(tables);
    }

    public void restore(Map<String, Map<Long, Map<String, Object>>> snapshot) {
        tables = snapshot;
    }

    @SuppressWarnings("unchecked")
    private static <T> T copy(T value) {
        if (value instanceof Map) {
            Map<Object, Object> copy = new LinkedHashMap<>();
            ((Map<Object, Object>) value).forEach((k, v) -> copy.put(k, copy(v)));
            return (T) copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            ((List<Object>) value).forEach(v -> copy.add(copy(v)));
            return (T) copy;
        }
        if (value instanceof Date) {
            return (T) new Date(((Date) value).getTime());
        }
        return value;
    }

    /**
     * Loads a data file: {"entity": [{"id": 1, "field": value, "basedatafield": refId,
     * "entryname": [{...}]}], ...}. Dates are written "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss".
     */
    public void loadFile(String path) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        JSONObject data = JSON.parseObject(text, Feature.OrderedField);
        for (String entity : data.keySet()) {
            for (Object row : data.getJSONArray(entity)) {
                save(fromJson(Metadata.type(entity), (JSONObject) row));
            }
        }
    }

    private DynamicObject fromJson(DynamicObjectType type, JSONObject json) {
        DynamicObject object = new DynamicObject(type);
        for (String name : json.keySet()) {
            DynamicProperty property = type.getProperty(name);
            if (property == null) {
                throw new IllegalArgumentException("no property " + name + " in " + type.getName());
            }
            Object value = json.get(name);
            if (property.isEntry()) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(name);
                for (Object item : (JSONArray) value) {
                    rows.add(item instanceof JSONObject ? fromJson(property.getItemType(), (JSONObject) item)
                            : fromJson(property.getItemType(), new JSONObject().fluentPut("fbasedataid", item)));
                }
                continue;
            }
            if (property.isBasedata() && value != null) {
                DynamicObject ref = new DynamicObject(Metadata.type(property.getRefEntity()));
                ref.set("id", ((Number) value).longValue());
                value = ref;
            }
            object.set(name, convert(property, value));
            if ("id".equals(name)) {
                ids.accumulateAndGet(((Number) value).longValue(), Math::max);
            }
        }
        return object;
    }

    public static Object convert(DynamicProperty property, Object value) {
        if (value == null || property.isBasedata()) {
            return value;
        }
        switch (property.getKind()) {
            case "long":
                return Long.valueOf(value.toString());
            case "int":
                return Integer.valueOf(value.toString());
            case "decimal":
                return new BigDecimal(value.toString());
            case "boolean":
                return Boolean.valueOf(value.toString());
            case "date":
                return value instanceof Date ? value : parseDate(value.toString());
            default:
                return value.toString();
        }
    }

    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }
}
