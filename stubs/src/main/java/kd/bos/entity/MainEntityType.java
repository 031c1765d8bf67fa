// Stand-in for the host platform's main entity type; plugins may clone it and register fields at run time.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;

/**
 * clone() copies only the name and the properties into a new type, and the register methods add
 * reference properties aimed at the given base entity.
 */
public class MainEntityType extends RefEntityType implements Cloneable {

    private String runtimeName;

    public MainEntityType() {
        super(null);
    }

    public MainEntityType(String name) {
        super(name);
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }

    @Override
    public String getName() {
        return runtimeName != null ? runtimeName : super.getName();
    }

    public void setName(String name) {
        runtimeName = name;
    }

    @Override
    public MainEntityType clone() throws CloneNotSupportedException {
        MainEntityType copy = new MainEntityType(getName());
        for (IDataEntityProperty property : getProperties()) {
            copy.addProperty(property);
        }
        return copy;
    }

    public void registerComplexProperty(BasedataProp property) {
        addProperty(DynamicProperty.of(property.getName(), "basedata:" + property.getBaseEntityId()));
    }

    public void registerCollectionProperty(MulBasedataProp property) {
        addProperty(DynamicProperty.of(property.getName(), "mulbasedata:" + property.getBaseEntityId()));
    }

    /** The database the entity's rows are read from; the stand-in has one store. */
    public void setDBRouteKey(String routeKey) {
    }
}
