// Stand-in for the host platform's text field of an entity type built at run time.
package kd.bos.entity.property;

public class TextProp extends FieldProp {

    public TextProp() {
        super("text");
    }
}
