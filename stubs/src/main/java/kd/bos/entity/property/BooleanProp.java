// Stand-in for the host platform's check box field of an entity type built at run time.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {

    public BooleanProp() {
        super("boolean");
    }
}
