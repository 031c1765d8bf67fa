/*
 * Turns a status code into its display text through RegBusinessStatusEnum, returning an empty
 * string for unknown codes.
 */
package kd.hr.hdm.common.reg.util;

import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;

/**
 * 转正状态
 */
public final class RegStatusUtil {

    private RegStatusUtil() {
    }

    /**
     * 转正状态的说明
     */
    public static String getRegStatusDesc(String regStatus) {
        return RegBusinessStatusEnum.getName(regStatus);
    }
}
