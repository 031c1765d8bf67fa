// Stand-in for the host platform's type of a referenced record: its properties found by name.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class RefEntityType extends EntityType {

    public RefEntityType(String name) {
        super(name);
    }

    public IDataEntityProperty findProperty(String name) {
        return getProperty(name);
    }
}
