// Stand-in for the host platform's long field of an entity type built at run time.
package kd.bos.entity.property;

public class LongProp extends FieldProp {

    public LongProp() {
        super("long");
    }

    public LongProp(boolean primaryKey) {
        this();
    }

    public void setOrdinal(int ordinal) {
    }
}
