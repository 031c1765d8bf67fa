/*
 * Maps a position-mode code "0", "1" or "2" to a localized name and to two field names, one for
 * the primary assignment and one for part-time records. Each static lookup goes through a linear
 * scan of values() and yields null for an unknown code.
 */
package kd.hr.hdm.common.parttime.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 岗位模式
 */
public enum PosTypeEnum {

    /**
     * 标准岗位
     */
    STD_POS("0", "stdposition", "astdposition", "标准岗位"),
    /**
     * 岗位
     */
    POS("1", "position", "aposition", "岗位"),
    /**
     * 职位
     */
    JOB("2", "job", "bjob", "职位");

    private final String code;

    /**
     * 主任职的字段
     */
    private final String filedName;

    /**
     * 兼职的字段
     */
    private final String partTimeFiledName;

    private final String name;

    PosTypeEnum(String code, String filedName, String partTimeFiledName, String name) {
        this.code = code;
        this.filedName = filedName;
        this.partTimeFiledName = partTimeFiledName;
        this.name = name;
    }

    /**
     * 岗位模式的名称，未知模式为 null
     */
    public static String getName(String code) {
        PosTypeEnum type = of(code);
        // The resource key is built from the code, so "1" gives PosTypeEnum_1, with the constant's
        // text as the default.
        return type == null ? null : ResManager.loadKDString(type.name, "PosTypeEnum_" + code, "hr-hdm-common");
    }

    /**
     * 主任职该岗位模式的字段，未知模式为 null
     */
    public static String getFiledName(String code) {
        PosTypeEnum type = of(code);
        return type == null ? null : type.filedName;
    }

    /**
     * 兼职该岗位模式的字段，未知模式为 null
     */
    public static String getFiledNameOfPartTime(String code) {
        PosTypeEnum type = of(code);
        return type == null ? null : type.partTimeFiledName;
    }

    private static PosTypeEnum of(String code) {
        for (PosTypeEnum type : values()) {
            // Calling equals on type.code lets a null code match nothing and return null instead
            // of throwing.
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }
}
