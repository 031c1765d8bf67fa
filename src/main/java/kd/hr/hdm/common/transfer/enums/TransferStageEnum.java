/*
 * Maps each transfer stage to its stored code; getName returns that code, such as "1" for ONE, not
 * the constant's name().
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 调配阶段
 */
public enum TransferStageEnum {

    /**
     * 录入
     */
    INIT("0"),
    /**
     * 发起方审批
     */
    ONE("1");

    private final String name;

    TransferStageEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
