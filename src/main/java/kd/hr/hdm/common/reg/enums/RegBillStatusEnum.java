/*
 * Maps bill status codes to localized names. Most codes are single letters, but pending personnel
 * confirmation uses the three-letter code PPC.
 */
package kd.hr.hdm.common.reg.enums;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;

/**
 * 单据状态
 */
public enum RegBillStatusEnum {

    TEMPSTORAGE("A", "暂存"),
    ALREADYSUBMIT("B", "已提交"),
    APPROVEPASSED("C", "审批通过"),
    APPROVING("D", "审批中"),
    APPROVEREJECTED("E", "审批不通过"),
    ABANDONED("F", "已废弃"),
    WAITRESUBMIT("G", "待重新提交"),
    PENDING_PERSONNEL_CONFIRM("PPC", "待人事确认"),
    DELETED("H", "已删除");

    private final String code;

    private final String name;

    RegBillStatusEnum(String code, String name) {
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
        // The key is built from the code, so "PPC" loads RegBillStatusEnum_PPC; a null code
        // matches nothing and yields an empty string.
        return Arrays.stream(values()).filter(value -> value.code.equals(code)).findFirst()
            .map(value -> ResManager.loadKDString(value.name, "RegBillStatusEnum_" + value.code, "hr-hdm-common"))
            .orElse("");
    }
}
