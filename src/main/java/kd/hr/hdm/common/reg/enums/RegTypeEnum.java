/*
 * Maps bill type codes to localized method names. The static getName finds the constant by code
 * and reuses the instance getName, so both build the same RegTypeEnum_ key.
 */
package kd.hr.hdm.common.reg.enums;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;

/**
 * 转正方式（按单据类型）
 */
public enum RegTypeEnum {

    APPLY_EMP("1", "员工申请转正"),
    APPLY_HR("2", "HR申请转正"),
    APPLY_QUICK("3", "快速转正");

    private final String code;

    private final String name;

    RegTypeEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getName() {
        return ResManager.loadKDString(name, "RegTypeEnum_" + code, "hr-hdm-common");
    }

    /**
     * 单据类型编码的转正方式名称，未知编码为空串
     */
    public static String getName(String code) {
        return Arrays.stream(values()).filter(value -> value.code.equals(code)).findFirst().map(RegTypeEnum::getName)
            .orElse("");
    }
}
