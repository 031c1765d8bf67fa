/*
 * Backs the regularization detail view. It picks the result image for a status and sends reminders
 * for pending inquiries or evaluations. Both reminders share one path: it loads the detail record,
 * messages the assigned inquirer or evaluator, saves a trace record for the employee, and returns
 * the message ID. The trace is saved only after the message is sent.
 */
package kd.hr.hdm.business.reg;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;

/**
 * 转正详情的显示
 */
public final class RegDetailInfoHelper {

    private static final RegDetailInfoHelper INSTANCE = new RegDetailInfoHelper();

    private RegDetailInfoHelper() {
    }

    public static RegDetailInfoHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 试用期结果的图片：已转正、转正终止各有一张，其余状态没有（空串）
     */
    public String getTrialPeriodResultImageWeb(String regStatus) {
        // Only already-regularized and rejected statuses have images. Any other code, including
        // null, gives the empty string.
        if (RegBusinessStatusEnum.ALREADY_REGED.getCode().equals(regStatus)) {
            return "/images/pc/other/hdm_reg_agree.png";
        }
        if (RegBusinessStatusEnum.REJECT_REG.getCode().equals(regStatus)) {
            return "/images/pc/other/hdm_reg_terminate.png";
        }
        return "";
    }

    /**
     * 催办问询：给问询人发消息，记入跟踪记录，返回消息ID
     */
    public Long urgeRegAsk(String detailsId, Long ermanFileId) {
        // detailsId arrives as text and must parse as a long, or Long.valueOf throws
        // NumberFormatException before anything is sent.
        return urge("hdm_regaskdetails", "askperson", Long.valueOf(detailsId), ResManager.loadKDString("转正问询催办",
            "RegDetailInfoHelper_0", "hr-hdm-business"));
    }

    /**
     * 催办考评：给考评人发消息，记入跟踪记录，返回消息ID
     */
    public Long urgeRegExam(String detailsId, Long ermanFileId) {
        return urge("hdm_regexamdetails", "examperson", Long.valueOf(detailsId), ResManager.loadKDString("转正考评催办",
            "RegDetailInfoHelper_1", "hr-hdm-business"));
    }

    private Long urge(String entity, String personField, Long detailsId, String title) {
        DynamicObject detail = new HRBaseServiceHelper(entity).queryOne(detailsId);
        // 问询、考评人是系统用户
        long userId = detail.getLong(personField + ".id");
        // Example: title T and person name N give the content "T：N". The same text is stored on
        // the trace record.
        String content = title + "：" + detail.getString("person.name");
        // The entity name is reused as the message tag, so inquiry and evaluation reminders carry
        // different tags.
        Long messageId = RegMessageServiceHelper.sendMessage(title, content, userId, detailsId, entity);
        DynamicObject trace = RegTraceServiceHelper.TRACE_SERVICE_HELPER.generateEmptyDynamicObject();
        // bemployee on the detail holds a bare ID, as sendMessageToUser stores it. The trace needs
        // the employee object, so it is loaded from hrpi_employee.
        trace.set("bemployee", new HRBaseServiceHelper("hrpi_employee").queryOne(detail.getLong("bemployee")));
        trace.set("content", content);
        trace.set("createtime", new Date());
        RegTraceServiceHelper.TRACE_SERVICE_HELPER.save(new DynamicObject[] {trace});
        return messageId;
    }
}
