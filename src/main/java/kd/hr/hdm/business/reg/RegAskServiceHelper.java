/*
 * Entry point for regularization inquiries. It holds the service helpers for inquiry results and
 * per-inquirer details. It sends an inquiry by delegating to
 * RegMessageServiceHelper.sendMessageToUser with the details helper, the askperson field and a
 * localized inquiry title.
 */
package kd.hr.hdm.business.reg;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正征询
 */
public final class RegAskServiceHelper {

    /**
     * 员工的征询结果
     */
    public static final HRBaseServiceHelper RESULT_SERVICE_HELPER = new HRBaseServiceHelper("hdm_regaskresult");

    /**
     * 每个问询人的问询明细
     */
    public static final HRBaseServiceHelper DETAILS_SERVICE_HELPER = new HRBaseServiceHelper("hdm_regaskdetails");

    private RegAskServiceHelper() {
    }

    /**
     * 给问询人发消息（按消息模板），生成其问询明细
     *
     * @return messageId 消息ID，detailId 明细ID
     */
    public static Map<String, Long> sendAskMessageToUser(Long erManFileId, Long userId, String messageTemplateNumber) {
        // The template number is passed on and ends up as the message tag.
        return RegMessageServiceHelper.sendMessageToUser(DETAILS_SERVICE_HELPER, "askperson", erManFileId, userId,
            messageTemplateNumber, ResManager.loadKDString("转正问询", "RegAskServiceHelper_0", "hr-hdm-business"));
    }
}
