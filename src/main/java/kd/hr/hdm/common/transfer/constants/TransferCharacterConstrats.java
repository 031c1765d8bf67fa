/*
 * Returns localized interface texts. Each is loaded on every call from the hr-hdm-common
 * resources, under its own numbered key and with the Chinese text as default, so the language in
 * effect at call time applies rather than the one in effect when the class loads.
 */
package kd.hr.hdm.common.transfer.constants;

import kd.bos.dataentity.resource.ResManager;

/**
 * 调配界面文字
 */
public final class TransferCharacterConstrats {

    private TransferCharacterConstrats() {
    }

    /**
     * 组织内调动
     */
    public static String getTransfein() {
        return ResManager.loadKDString("组织内调动", "TransferCharacterConstrats_0", "hr-hdm-common");
    }

    /**
     * 跨组织调动
     */
    public static String getTransfercross() {
        return ResManager.loadKDString("跨组织调动", "TransferCharacterConstrats_1", "hr-hdm-common");
    }

    /**
     * 调入
     */
    public static String getTransferIn() {
        return ResManager.loadKDString("调入", "TransferCharacterConstrats_2", "hr-hdm-common");
    }

    /**
     * 调出
     */
    public static String getTransferOut() {
        return ResManager.loadKDString("调出", "TransferCharacterConstrats_3", "hr-hdm-common");
    }

    /**
     * 调动申请
     */
    public static String getTransferApply() {
        return ResManager.loadKDString("调动申请", "TransferCharacterConstrats_4", "hr-hdm-common");
    }
}
