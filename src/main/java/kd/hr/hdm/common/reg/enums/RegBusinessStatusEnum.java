/*
 * Maps the four-digit status codes from 1010 to 1050 to localized names for an employee's
 * progress.
 */
package kd.hr.hdm.common.reg.enums;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;

/**
 * 员工的转正状态（转正单的 regstatus）
 */
public enum RegBusinessStatusEnum {

    WAIT_REG("1010", "待转正"),
    REG_IN_PROCESS("1020", "转正中"),
    REG_PENDINGTOBEVALID("1030", "待生效"),
    ALREADY_REGED("1040", "已转正"),
    REJECT_REG("1050", "转正终止");

    private final String code;

    private final String name;

    RegBusinessStatusEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    /**
     * 状态编码的名称，未知编码为空串
     */
    public static String getName(String code) {
        // Codes are compared as strings, so "1040" matches; a null or unmatched code returns an
        // empty string.
        return Arrays.stream(values()).filter(value -> value.code.equals(code)).findFirst()
            .map(value -> ResManager.loadKDString(value.name, "RegBusinessStatusEnum_" + value.code, "hr-hdm-common"))
            .orElse("");
    }
}
