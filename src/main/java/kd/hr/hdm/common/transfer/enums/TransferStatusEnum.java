/*
 * Maps the transfer statuses used here to their stored codes, the same "1", "3" and "4" that
 * TransferCommonUtil turns into status labels.
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 调配状态
 */
public enum TransferStatusEnum {

    /**
     * 待调动
     */
    TO_TRANSFER("1"),
    /**
     * 已终止
     */
    TRANSFER_TERM("3"),
    /**
     * 待生效
     */
    TO_EFFECT("4");

    private final String status;

    TransferStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
