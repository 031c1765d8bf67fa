// Stand-in for the host platform's data object: values of one entity row (or entry row, or query row) by
// property name. Basedata properties hold the referenced row as a DynamicObject, entries a
// DynamicObjectCollection. get() follows dotted paths through references, as "ermanfile.person.id".
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.Store;

/**
 * Reads fall back to the type's defaults, and reading an unset entry or multi-reference field
 * creates an empty collection and stores it in the row. set() accepts another name of a property,
 * a name ending in "_id" or a dotted path. It loads a referenced row from the in-memory store when
 * given an id, and records each name it sets as changed until markLoaded() clears them.
 */
public class DynamicObject {

    private final DataEntityState state = new DataEntityState();

    private DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final java.util.Set<String> changedFields = new java.util.HashSet<>();
    private boolean loaded;
    private DynamicObject parent;

    public DynamicObject() {
        this(DynamicObjectType.open("dynamic"));
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperty(name) != null;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? 0L : id;
    }

    /** The value of the property at that position of the row's type. */
    public Object get(int index) {
        return get(getDataEntityType().getProperties().get(index).getName());
    }

    public Object get(String name) {
        // A name found only as another name of a property, or in other letter case, is read under
        // the property's own name, so "FName" and "fname" share one stored value.
        DynamicProperty named = values.containsKey(name) ? null : type.getProperty(name);
        if (named != null && !named.getName().equals(name)) {
            return get(named.getName());
        }
        if (values.containsKey(name)) {
            return values.get(name);
        }
        DynamicProperty property = type.getProperty(name);
        if (property != null) {
            if (property.isEntry()) {
                DynamicObjectCollection rows = new DynamicObjectCollection(property.getItemType(), this);
                values.put(name, rows);
                return rows;
            }
            return property.getDefaultValue();
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        // A name such as "org_id" that is not itself a property reads the id of the row held in
        // "org", or 0 when "org" holds no row.
        if (name.endsWith("_id")) {
            Object ref = get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : 0L;
        }
        if ("id".equals(name) || type.isOpen()) {
            return "id".equals(name) ? 0L : null;
        }
        throw new IllegalArgumentException("no property " + name + " in " + type.getName());
    }

    public void set(String name, Object value) {
        DynamicProperty property = type.getProperty(name);
        if (property != null && !property.getName().equals(name)) {
            set(property.getName(), value);
            return;
        }
        if (property == null && name.endsWith("_id") && type.getProperty(name.substring(0, name.length() - 3)) != null) {
            set(name.substring(0, name.length() - 3), value);
            return;
        }
        if (property == null && name.contains(".") && get(name.substring(0, name.indexOf('.'))) instanceof DynamicObject) {
            // a path: the field of the referenced row
            ((DynamicObject) get(name.substring(0, name.indexOf('.')))).set(name.substring(name.indexOf('.') + 1), value);
            return;
        }
        if (property == null && !type.isOpen() && !"id".equals(name)) {
            throw new IllegalArgumentException("no property " + name + " in " + type.getName());
        }
        if (property != null && property.isMulBasedata() && !(value instanceof DynamicObjectCollection)) {
            value = references(property, value);
        }
        if (property != null && property.isBasedata() && value != null && !(value instanceof DynamicObject)) {
            // a reference given by its id (as a number or its text)
            value = Store.get().load(property.getRefEntity(), Long.parseLong(String.valueOf(value)));
        }
        if (property != null && "boolean".equals(property.getKind()) && value instanceof String) {
            // a flag given as text: "1" or "true"
            value = "1".equals(value) || "true".equalsIgnoreCase((String) value);
        }
        if (property != null && "long".equals(property.getKind()) && value instanceof Number) {
            value = ((Number) value).longValue();
        }
        if (value instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) value).setParent(this);
        }
        values.put(name, value);
        changedFields.add(name);
    }

    /** The rows of a multi-reference field from ids or rows (an array or a collection; null gives none). */
    private DynamicObjectCollection references(DynamicProperty property, Object value) {
        DynamicObjectCollection rows = new DynamicObjectCollection(property.getItemType(), this);
        Iterable<?> items = value instanceof Object[] ? java.util.Arrays.asList((Object[]) value)
                : value == null ? new ArrayList<>() : (Iterable<?>) value;
        for (Object item : items) {
            DynamicObject row = new DynamicObject(property.getItemType());
            row.set("fbasedataid", item);
            rows.add(row);
        }
        return rows;
    }

    /** The value as text; a date as "yyyy-MM-dd HH:mm:ss". */
    public String getString(String name) {
        Object value = get(name);
        if (value instanceof Date) {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public LocaleString getLocaleString(String name) {
        return new LocaleString(getString(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /** The values that were set or loaded, by name (not the defaults). */
    public Map<String, Object> values() {
        return values;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }

    /** Marks the object as read from the store: its fields count as unchanged. */
    public void markLoaded() {
        loaded = true;
        changedFields.clear();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** The fields set since the object was read from the store. */
    public java.util.Set<String> getChangedFields() {
        return changedFields;
    }
}
