/*
 * Holds the application id as a public final field that is read directly.
 */
package kd.hr.hdm.common.transfer.enums;

/**
 * 调配所属应用
 */
public enum TransferAppIdEnum {

    /**
     * 人员变动
     */
    hdm("hdm");

    public final String appId;

    TransferAppIdEnum(String appId) {
        this.appId = appId;
    }
}
