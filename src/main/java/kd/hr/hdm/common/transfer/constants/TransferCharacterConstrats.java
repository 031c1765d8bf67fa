package kd.hr.hdm.common.transfer.constants;

import kd.bos.dataentity.resource.ResManager;

/**
 * 调配界面文字
 */
public final class TransferCharacterConstrats {

    private TransferCharacterConstrats() {
    }

    /**
     * 调入
     */
    public static String getTransfein() {
        return ResManager.loadKDString("调入", "TransferCharacterConstrats_0", "hr-hdm-common");
    }

    /**
     * 跨组织调动
     */
    public static String getTransfercross() {
        return ResManager.loadKDString("跨组织调动", "TransferCharacterConstrats_1", "hr-hdm-common");
    }
}
