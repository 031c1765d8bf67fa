/*
 * Maps the bill type codes "1" to "3" to localized names.
 */
package kd.hr.hdm.common.reg.constants;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;

/**
 * 转正单据类型：谁发起的转正申请
 */
public enum RegBillTypeEnum {

    EMP("1", "员工自助申请"),
    HR("2", "HR发起申请"),
    QUICKSINGLE("3", "快速转正");

    private final String status;

    private final String name;

    RegBillTypeEnum(String status, String name) {
        this.status = status;
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    /**
     * 类型编码的名称，未知编码为空串
     */
    public static String getNameByNumber(String status) {
        // The lookup keys on the code, so "2" loads RegBillTypeEnum_2 with the HR text as default;
        // a null code matches nothing and falls through to orElse.
        return Arrays.stream(values()).filter(value -> value.status.equals(status)).findFirst()
            .map(value -> ResManager.loadKDString(value.name, "RegBillTypeEnum_" + value.status, "hr-hdm-common"))
            .orElse("");
    }
}
