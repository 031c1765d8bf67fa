// Stand-in for the host platform's reference field.
package kd.bos.entity.property;

public interface IBasedataField {

    String getBaseEntityId();
}
