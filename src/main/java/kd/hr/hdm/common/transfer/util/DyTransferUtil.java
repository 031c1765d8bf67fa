/*
 * Flattens one data object into a map from property name to display value, for callers that need
 * plain values rather than nested objects.
 */
package kd.hr.hdm.common.transfer.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * 数据对象转换工具
 */
public final class DyTransferUtil {

    private DyTransferUtil() {
    }

    /**
     * 数据对象的属性 -> 显示值（基础资料取其名称）；无对象时为空
     */
    public static Map<String, Object> getPropMap(DynamicObject dynamicObject) {
        Map<String, Object> propMap = new HashMap<>(16);
        if (dynamicObject == null) {
            return propMap;
        }
        // Every property must be a DynamicProperty, or the casts below throw ClassCastException.
        for (IDataEntityProperty property : dynamicObject.getDataEntityType().getProperties()) {
            Object value = dynamicObject.get(property.getName());
            // A base data value is swapped for its name, so a referenced record becomes text, and
            // entry properties are left out of the map entirely.
            if (((DynamicProperty) property).isBasedata()) {
                value = value == null ? null : ((DynamicObject) value).getString("name");
            }
            if (!((DynamicProperty) property).isEntry()) {
                propMap.put(property.getName(), value);
            }
        }
        return propMap;
    }
}
