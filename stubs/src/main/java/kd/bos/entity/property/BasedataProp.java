// Stand-in for the host platform's reference field of an entity type built at run time.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;

public class BasedataProp implements IBasedataField {

    private String name;
    private String baseEntityId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /**
     * These setters drop their values in this stub, while the host platform's class stores them.
     */
    public void setComplexType(MainEntityType complexType) {
    }

    public void setRefIdProp(Object refIdProp) {
    }

    public void setDisplayName(LocaleString displayName) {
    }

    public void setDbIgnore(boolean dbIgnore) {
    }

    public void setAlias(String alias) {
    }

    public void setOrdinal(int ordinal) {
    }
}
