/*
 * Entry point for regularization evaluations. It holds the service helpers for evaluation results
 * and per-evaluator details. It sends an evaluation request by delegating to
 * RegMessageServiceHelper.sendMessageToUser with the details helper, the examperson field and a
 * localized evaluation title.
 */
package kd.hr.hdm.business.reg;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正考核（评估）
 */
public final class RegExamServiceHelper {

    /**
     * 员工的考核结果
     */
    public static final HRBaseServiceHelper RESULT_SERVICE_HELPER = new HRBaseServiceHelper("hdm_regexamresult");

    /**
     * 每个考评人的考评明细
     */
    public static final HRBaseServiceHelper DETAILS_SERVICE_HELPER = new HRBaseServiceHelper("hdm_regexamdetails");

    private RegExamServiceHelper() {
    }

    /**
     * 给考评人发消息（按消息模板），生成其考评明细
     *
     * @return messageId 消息ID，detailId 明细ID
     */
    public static Map<String, Long> sendExamMessageToUser(Long erManFileId, Long userId, String messageTemplateNumber) {
        // The template number is passed on and ends up as the message tag.
        return RegMessageServiceHelper.sendMessageToUser(DETAILS_SERVICE_HELPER, "examperson", erManFileId, userId,
            messageTemplateNumber, ResManager.loadKDString("转正考评", "RegExamServiceHelper_0", "hr-hdm-business"));
    }
}
