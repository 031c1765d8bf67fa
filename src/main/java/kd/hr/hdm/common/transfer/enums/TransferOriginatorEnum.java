/*
 * Pairs each originator code with its menu flag string; the codes are 0, 1, 2 and 4.
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 调配发起方
 */
public enum TransferOriginatorEnum {

    /**
     * 调配申请（人事发起）
     */
    APPLY("0", "apply"),
    /**
     * 调入方发起
     */
    IN("1", "in"),
    /**
     * 调出方发起
     */
    OUT("2", "out"),
    /**
     * 员工自助发起
     */
    MY("4", "my");

    private final String originator;
    private final String menuflag;

    TransferOriginatorEnum(String originator, String menuflag) {
        this.originator = originator;
        this.menuflag = menuflag;
    }

    public String getOriginator() {
        return originator;
    }

    /**
     * 发起方对应的菜单标识
     */
    public String getMenuflag() {
        return menuflag;
    }
}
