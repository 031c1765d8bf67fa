/*
 * Maps batch operation type strings to constants and localized names, and builds the failure
 * detail file name from the operation name.
 */
package kd.hr.hdm.common.transfer.enums;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;

/**
 * 批量单据操作类型
 */
public enum TransferOperateTypeEnum {

    /**
     * 保存
     */
    SAVE("save"),
    /**
     * 提交
     */
    SUBMIT("submit"),
    /**
     * 提交并生效
     */
    SUBMITEFFECT("submiteffect");

    private final String type;

    TransferOperateTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * 操作名称
     */
    public String getName() {
        // SUBMITEFFECT reaches its name through the default branch.
        switch (this) {
            case SAVE:
                return ResManager.loadKDString("保存", "TransferOperateTypeEnum_0", "hr-hdm-common");
            case SUBMIT:
                return ResManager.loadKDString("提交", "TransferOperateTypeEnum_1", "hr-hdm-common");
            default:
                return ResManager.loadKDString("提交并生效", "TransferOperateTypeEnum_2", "hr-hdm-common");
        }
    }

    /**
     * 失败明细 Excel 的文件名
     */
    public String getDetailExcelName() {
        // The localized operation name fills the %s placeholder, so SUBMIT gives the submit text
        // followed by the failure-detail wording.
        return ResManager.loadKDString("%s失败明细", "TransferOperateTypeEnum_3", "hr-hdm-common", getName());
    }

    public static TransferOperateTypeEnum getTransferOperateTypeByType(String type) {
        // Returns null for a null or unknown type.
        return Arrays.stream(values()).filter(value -> value.type.equals(type)).findFirst().orElse(null);
    }
}
