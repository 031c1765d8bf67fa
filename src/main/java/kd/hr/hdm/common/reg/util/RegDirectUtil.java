/*
 * Gives display names for probation units by delegating to RegDateUnitEnum, so unknown codes show
 * as empty.
 */
package kd.hr.hdm.common.reg.util;

import kd.hr.hdm.common.reg.enums.RegDateUnitEnum;

/**
 * 转正页面的显示
 */
public final class RegDirectUtil {

    private RegDirectUtil() {
    }

    /**
     * 试用期单位的名称
     */
    public static String getProbationUnit(String unit) {
        return RegDateUnitEnum.getName(unit);
    }
}
