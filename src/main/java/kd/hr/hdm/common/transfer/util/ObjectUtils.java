/*
 * Thin wrapper over the HRObjectUtils emptiness check so transfer code calls one local helper;
 * isNotEmpty is its exact negation.
 */
package kd.hr.hdm.common.transfer.util;

import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * 对象工具
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * null、空串、空集合、空Map、空数组为空
     */
    public static boolean isEmpty(Object value) {
        return HRObjectUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }
}
