// Stand-in for the host platform's field with a default value.
package kd.bos.entity.property;

public interface IFieldHandle {

    FieldDefValue getDefValue2();
}
