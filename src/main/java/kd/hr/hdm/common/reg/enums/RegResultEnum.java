/*
 * Maps the conclusion codes "1" and "0" to localized agree and disagree names.
 */
package kd.hr.hdm.common.reg.enums;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;

/**
 * 转正征询、考核的结论
 */
public enum RegResultEnum {

    AGREE("1", "同意转正"),
    DISAGREE("0", "不同意转正");

    private final String number;

    private final String name;

    RegResultEnum(String number, String name) {
        this.number = number;
        this.name = name;
    }

    /**
     * 结论编码的名称；无结论或未知编码为空串
     */
    public static String getNameByNumber(String number) {
        // A null number matches no constant and gives an empty string; "1" loads RegResultEnum_1.
        return Arrays.stream(values()).filter(value -> value.number.equals(number)).findFirst()
            .map(value -> ResManager.loadKDString(value.name, "RegResultEnum_" + value.number, "hr-hdm-common"))
            .orElse("");
    }
}
