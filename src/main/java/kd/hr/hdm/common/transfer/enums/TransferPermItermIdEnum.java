/*
 * Holds a permission item id and builds localized no-permission messages that name the bill from a
 * menu flag.
 */
package kd.hr.hdm.common.transfer.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 调配权限项
 */
public enum TransferPermItermIdEnum {

    /**
     * 终止
     */
    TERMINATE("HRQXX0135");

    public final String itermId;

    TransferPermItermIdEnum(String itermId) {
        this.itermId = itermId;
    }

    /**
     * 单据不在终止数据范围内的提示
     */
    public static String getTerminateMsg(String menuflag) {
        // The bill name fills the %s placeholder, so the flag in gives the inbound bill name.
        return ResManager.loadKDString("无%s的终止数据权限。", "TransferPermItermIdEnum_0", "hr-hdm-common",
            billName(menuflag));
    }

    /**
     * 无终止操作权限的提示
     */
    public static String getTerminateOperatePermMsg(String menuflag) {
        return ResManager.loadKDString("无%s的终止操作权限。", "TransferPermItermIdEnum_1", "hr-hdm-common",
            billName(menuflag));
    }

    /**
     * Each flag is compared by calling equals on the literal, so a null flag does not throw; like
     * any other unmatched flag, such as apply or my, it yields the transfer application bill name.
     */
    private static String billName(String menuflag) {
        if ("in".equals(menuflag)) {
            return ResManager.loadKDString("调入单", "TransferPermItermIdEnum_2", "hr-hdm-common");
        }
        if ("out".equals(menuflag)) {
            return ResManager.loadKDString("调出单", "TransferPermItermIdEnum_3", "hr-hdm-common");
        }
        if ("batch".equals(menuflag)) {
            return ResManager.loadKDString("批量调动单", "TransferPermItermIdEnum_4", "hr-hdm-common");
        }
        return ResManager.loadKDString("调动申请单", "TransferPermItermIdEnum_5", "hr-hdm-common");
    }
}
