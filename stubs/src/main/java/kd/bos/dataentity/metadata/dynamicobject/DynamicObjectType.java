// Stand-in for the host platform's dynamic type: an entity (or entry row, or query row) and its properties.
// An open type (query rows) takes any property name it is given. A field may be another name of a property (an
// entry field kept in a column of its row's entity).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private boolean open;
    private final java.util.Map<String, String> aliases = new java.util.HashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public static DynamicObjectType open(String name) {
        DynamicObjectType type = new DynamicObjectType(name);
        type.open = true;
        return type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public void addProperty(IDataEntityProperty property) {
        properties.remove(properties.get(property.getName()));
        properties.add(property);
    }

    /** A field that is another name of the property. */
    public void addAlias(String alias, String propertyName) {
        aliases.put(alias, propertyName);
    }

    /** Property names are not case sensitive. */
    public DynamicProperty getProperty(String propertyName) {
        DynamicProperty property = (DynamicProperty) properties.get(aliases.getOrDefault(propertyName, propertyName));
        if (property == null && propertyName != null) {
            property = (DynamicProperty) properties.stream().filter(p -> p.getName().equalsIgnoreCase(propertyName))
                    .findFirst().orElse(null);
        }
        return property;
    }

    /** Registers a field built at run time (a field of the platform's kinds, or a property). */
    public void registerSimpleProperty(Object property) {
        addProperty(property instanceof kd.bos.entity.property.FieldProp ? DynamicProperty.of(
                ((kd.bos.entity.property.FieldProp) property).getName(),
                ((kd.bos.entity.property.FieldProp) property).getKind()) : (DynamicProperty) property);
    }

    public boolean isOpen() {
        return open;
    }
}
