/*
 * Maps the transfer bill's workflow flag to its stored code; getFlag returns "0" for INIT and "1"
 * for SECONDSUBMIT.
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 调配单流程标识
 */
public enum WorkFlowFlagEnum {

    /**
     * 初始
     */
    INIT("0"),
    /**
     * 二次提交（另一方提交）
     */
    SECONDSUBMIT("1");

    private final String flag;

    WorkFlowFlagEnum(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }
}
