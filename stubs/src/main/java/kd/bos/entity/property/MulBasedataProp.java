// Stand-in for the host platform's multi-reference field of an entity type built at run time.
package kd.bos.entity.property;

import kd.bos.entity.MainEntityType;

public class MulBasedataProp extends BasedataProp {

    public void setDisplayProp(String displayProp) {
    }

    public void setItemType(MainEntityType itemType) {
    }
}
