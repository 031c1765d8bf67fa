// Stand-in for the host platform's field of an entity type built at run time: its name and kind.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

public class FieldProp implements kd.bos.dataentity.metadata.IDataEntityProperty {

    private final String kind;
    private String name;

    protected FieldProp(String kind) {
        this.kind = kind;
    }

    public String getKind() {
        return kind;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Class<?> getPropertyType() {
        return kd.bos.dataentity.metadata.dynamicobject.DynamicProperty.of(name, kind).getPropertyType();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(LocaleString displayName) {
    }

    /** Not stored: the field lives on the page only. */
    public void setDbIgnore(boolean dbIgnore) {
    }
}
