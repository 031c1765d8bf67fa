// Stand-in for the host platform's dynamic property: a field of an entity read from its metadata JSON.
// kind is the metadata type: text, long, int, decimal, date, boolean, basedata (refEntity names the target)
// entry (itemType is the row type) or mulbasedata (several references: rows whose fbasedataid is the
// referenced row).
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Text after the colon in a type word names the referenced entity. Any unknown word gives a text
 * property whose default is "", and a mulbasedata row type holds the id and fbasedataid columns
 * that DynamicObject fills from ids.
 */
public class DynamicProperty implements IDataEntityProperty, kd.bos.entity.property.IFieldHandle {

    private final String name;
    private final String kind;
    private final Class<?> propertyType;
    private final Object defaultValue;
    private String refEntity;
    private DynamicObjectType itemType;
    private Object defValue;

    public DynamicProperty(String name, Class<?> propertyType, Object defaultValue) {
        this(name, kindOf(propertyType), propertyType, defaultValue);
    }

    protected DynamicProperty(String name, String kind, Class<?> propertyType, Object defaultValue) {
        this.name = name;
        this.kind = kind;
        this.propertyType = propertyType;
        this.defaultValue = defaultValue;
    }

    /** Builds a property from its metadata type word. */
    public static DynamicProperty of(String name, String type) {
        String[] parts = type.split(":", 2);
        DynamicProperty property;
        switch (parts[0]) {
            case "long":
                property = new DynamicProperty(name, "long", Long.class, 0L);
                break;
            case "int":
                property = new DynamicProperty(name, "int", Integer.class, 0);
                break;
            case "decimal":
                property = new DynamicProperty(name, "decimal", BigDecimal.class, BigDecimal.ZERO);
                break;
            case "date":
                property = new DynamicProperty(name, "date", Date.class, null);
                break;
            case "boolean":
                property = new DynamicProperty(name, "boolean", Boolean.class, Boolean.FALSE);
                break;
            case "basedata":
                property = new DynamicProperty(name, "basedata", Object.class, null);
                // A basedata or mulbasedata word must carry ":" and an entity name, or parts[1] is
                // out of range.
                property.refEntity = parts[1];
                break;
            case "mulbasedata":
                property = new DynamicProperty(name, "mulbasedata", Object.class, null);
                property.refEntity = parts[1];
                property.itemType = new DynamicObjectType(name);
                property.itemType.addProperty(new DynamicProperty("id", Long.class, 0L));
                property.itemType.addProperty(of("fbasedataid", "basedata:" + parts[1]));
                break;
            case "picture":
                property = new kd.bos.entity.property.PictureProp(name);
                break;
            default:
                property = new DynamicProperty(name, "text", String.class, "");
        }
        return property;
    }

    public static DynamicProperty entry(String name, DynamicObjectType itemType) {
        DynamicProperty property = new DynamicProperty(name, "entry", Object.class, null);
        property.itemType = itemType;
        return property;
    }

    private static String kindOf(Class<?> type) {
        if (type == Long.class || type == long.class) {
            return "long";
        }
        if (type == Integer.class || type == int.class) {
            return "int";
        }
        if (type == BigDecimal.class) {
            return "decimal";
        }
        if (type == Date.class) {
            return "date";
        }
        if (type == Boolean.class || type == boolean.class) {
            return "boolean";
        }
        return "text";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    public String getKind() {
        return kind;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public boolean isBasedata() {
        return "basedata".equals(kind);
    }

    /** An entry, or the rows of a multi-reference field. */
    public boolean isEntry() {
        return "entry".equals(kind) || isMulBasedata();
    }

    public boolean isMulBasedata() {
        return "mulbasedata".equals(kind);
    }

    /** The default value that the entity's metadata gives the field ("defaults"). */
    @Override
    public kd.bos.entity.property.FieldDefValue getDefValue2() {
        return new kd.bos.entity.property.FieldDefValue(defValue);
    }

    public void setDefValue(Object defValue) {
        this.defValue = defValue;
    }
}
