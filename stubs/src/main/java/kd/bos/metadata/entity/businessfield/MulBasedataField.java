// Stand-in for the host platform's designed multi-reference field (its settings only reach the client).
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.EntityMetadata;

/**
 * Every setter here ignores its argument, whereas the platform's field keeps each setting.
 */
public class MulBasedataField {

    public void setBaseEntityId(String baseEntityId) {
    }

    public void setAllowAutoList(boolean allowAutoList) {
    }

    public void setFieldName(String fieldName) {
    }

    public void setCacheLookUpList(boolean cacheLookUpList) {
    }

    public void setLableHyperlink(boolean lableHyperlink) {
    }

    public void setMustInput(boolean mustInput) {
    }

    public void setEntityMetadata(EntityMetadata entityMetadata) {
    }

    public void setOrgFuncs(String orgFuncs) {
    }

    public void setId(String id) {
    }

    public void setKey(String key) {
    }
}
