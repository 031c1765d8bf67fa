/*
 * Marks chosen properties of a data entity as changed or unchanged by the user in one call.
 */
package kd.hr.hdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 数据对象属性工具
 */
public final class EntityPropertyUtil {

    private EntityPropertyUtil() {
    }

    /**
     * 标记属性是否为用户修改（不标记的属性关闭页面时不提示未保存）
     */
    public static void setBizChanged(DynamicObject dataEntity, boolean changed, String... properties) {
        // With no property names the loop does nothing.
        for (String property : properties) {
            dataEntity.getDataEntityState().setBizChanged(property, changed);
        }
    }
}
