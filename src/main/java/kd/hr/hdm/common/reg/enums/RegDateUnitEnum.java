/*
 * Maps the probation unit codes "1" to "4" to a localized name and a java.util.Calendar field, so
 * a period can be added with Calendar.add on that field.
 */
package kd.hr.hdm.common.reg.enums;

import java.util.Arrays;
import java.util.Calendar;

import kd.bos.dataentity.resource.ResManager;

/**
 * 试用期单位
 */
public enum RegDateUnitEnum {

    /**
     * WEEK uses WEEK_OF_YEAR, and adding 1 on that field moves a date forward seven days.
     */
    DAY("1", "天", Calendar.DAY_OF_MONTH),
    WEEK("2", "周", Calendar.WEEK_OF_YEAR),
    MONTH("3", "个月", Calendar.MONTH),
    YEAR("4", "年", Calendar.YEAR);

    private final String code;

    private final String name;

    private final int calendarField;

    RegDateUnitEnum(String code, String name, int calendarField) {
        this.code = code;
        this.name = name;
        this.calendarField = calendarField;
    }

    public String getCode() {
        return code;
    }

    /**
     * 日历中的字段（按单位推算日期）
     */
    public int getCalendarField() {
        return calendarField;
    }

    public static RegDateUnitEnum of(String code) {
        // A linear scan on the code; a null or unknown code returns null, which getName turns into
        // an empty string.
        return Arrays.stream(values()).filter(value -> value.code.equals(code)).findFirst().orElse(null);
    }

    /**
     * 单位编码的名称，未知编码为空串
     */
    public static String getName(String code) {
        RegDateUnitEnum unit = of(code);
        return unit == null ? "" : ResManager.loadKDString(unit.name, "RegDateUnitEnum_" + unit.code, "hr-hdm-common");
    }
}
