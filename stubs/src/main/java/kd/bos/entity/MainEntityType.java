// Stand-in for the host platform's main entity type, built from metadata JSON by kd.bos.host.Metadata.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name) {
        super(name);
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }
}
