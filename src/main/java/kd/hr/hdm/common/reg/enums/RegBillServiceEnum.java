/*
 * Gives each message level its lowercase code string, warning or error.
 */
package kd.hr.hdm.common.reg.enums;

/**
 * 转正单校验提示的级别
 */
public enum RegBillServiceEnum {

    /**
     * 需确认后继续
     */
    WARNING("warning"),
    /**
     * 不可继续
     */
    ERROR("error");

    private final String code;

    RegBillServiceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
