/*
 * Holds the audit status code F, the same letter RegBillStatusEnum uses for ABANDONED.
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 转正单的审核状态
 */
public enum RegNewAuditStatusEnum {

    /**
     * 已废弃
     */
    ABANDONED("F");

    private final String code;

    RegNewAuditStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
