// Stand-in for the host platform's date field of an entity type built at run time.
package kd.bos.entity.property;

public class DateProp extends FieldProp {

    public DateProp() {
        super("date");
    }
}
