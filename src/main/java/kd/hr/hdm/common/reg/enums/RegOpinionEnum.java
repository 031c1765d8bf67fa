/*
 * Maps the opinion codes "1" and "0" to localized names.
 */
package kd.hr.hdm.common.reg.enums;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;

/**
 * 问询、考评人的意见
 */
public enum RegOpinionEnum {

    AGREE("1", "同意"),
    DISAGREE("0", "不同意");

    private final String number;

    private final String name;

    RegOpinionEnum(String number, String name) {
        this.number = number;
        this.name = name;
    }

    /**
     * 意见编码的名称；未反馈或未知编码为空串
     */
    public static String getNameByNumber(String number) {
        // A null number matches no constant, so the method returns an empty string rather than
        // throwing; "0" loads RegOpinionEnum_0.
        return Arrays.stream(values()).filter(value -> value.number.equals(number)).findFirst()
            .map(value -> ResManager.loadKDString(value.name, "RegOpinionEnum_" + value.number, "hr-hdm-common"))
            .orElse("");
    }
}
