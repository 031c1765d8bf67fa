// Stand-in for the host platform's property list: properties in order, found by name.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    private static final long serialVersionUID = 1L;

    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty property : this) {
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    /** A field of the platform's kinds (built at run time) joins the list as a property. */
    @Override
    public boolean add(IDataEntityProperty property) {
        return super.add(property instanceof kd.bos.entity.property.FieldProp
                ? kd.bos.dataentity.metadata.dynamicobject.DynamicProperty.of(property.getName(),
                        ((kd.bos.entity.property.FieldProp) property).getKind()) : property);
    }

    public boolean containsKey(String name) {
        return get(name) != null;
    }
}
