package kd.hr.hdm.common.transfer.enums;

/**
 * 人员变动交叉校验场景
 */
public enum TransferCrossVerifyEnum {

    /**
     * 新增调配单保存
     */
    CROSS_TRANSFERBILL_SAVE_NEW,
    /**
     * 修改调配单保存
     */
    CROSS_TRANSFERBILL_SAVE_EDIT
}
