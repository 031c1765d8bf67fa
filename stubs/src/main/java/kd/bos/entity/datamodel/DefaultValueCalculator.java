// Stand-in for the host platform's calculator of a field's default value: the value its metadata gives.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FieldDefValue;

public class DefaultValueCalculator {

    public DefaultValueCalculator(IDataModel model, DynamicObject dataEntity, int rowIndex) {
    }

    public Object getValue2(IDataModel model, DynamicObject dataEntity, IDataEntityProperty property,
            FieldDefValue defValue) {
        return defValue == null ? null : defValue.getValue();
    }
}
