/*
 * Sends and recalls message-center messages for regularization inquiries and evaluations, and
 * keeps the detail records' isnewest flag in step with them. Sending first clears isnewest on the
 * same person's earlier details for the employee, then saves a new detail, sends a message
 * pointing at it, and stores the message ID back on the detail. Retracting recalls a message and
 * clears isnewest on every detail of either kind that refers to it.
 */
package kd.hr.hdm.business.reg;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正问询、考评的消息
 */
public final class RegMessageServiceHelper {

    private RegMessageServiceHelper() {
    }

    /**
     * 撤回消息：消息收回，发出它的问询、考评明细不再是最新的（任务已撤回）
     */
    public static void retractMessage(Long messageId) {
        // 0 marks a detail that never got a message. messageId must not be null, because unboxing
        // for this comparison would throw.
        if (messageId == 0L) {
            // 未发出消息
            return;
        }
        MessageCenterServiceHelper.recallMessage(messageId);
        // A message ID alone does not say whether it came from an inquiry or an evaluation, so
        // both detail entities are searched.
        for (HRBaseServiceHelper details : new HRBaseServiceHelper[] {RegAskServiceHelper.DETAILS_SERVICE_HELPER,
            RegExamServiceHelper.DETAILS_SERVICE_HELPER}) {
            DynamicObject[] sent = details.loadDynamicObjectArray(new QFilter[] {new QFilter("message", "=", messageId)});
            for (DynamicObject detail : sent) {
                detail.set("isnewest", Boolean.FALSE);
            }
            details.update(sent);
        }
    }

    /**
     * 给一个用户发消息，返回消息ID
     */
    public static Long sendMessage(String title, String content, Long userId, Long bizDataId, String tag) {
        MessageInfo message = new MessageInfo();
        message.setTitle(title);
        message.setContent(content);
        // Each message has exactly one recipient.
        message.setUserIds(Collections.singletonList(userId));
        message.setBizDataId(bizDataId);
        message.setTag(tag);
        return MessageCenterServiceHelper.sendMessage(message);
    }

    /**
     * 给问询、考评人发消息：先生成其待处理（1020）的最新明细（同一人之前的明细不再是最新的），消息关联该明细
     *
     * @return messageId 消息ID，detailId 明细ID
     */
    static Map<String, Long> sendMessageToUser(HRBaseServiceHelper details, String userField, Long erManFileId,
        Long userId, String messageTemplateNumber, String title) {
        DynamicObject erManFile = new HRBaseServiceHelper("hspm_ermanfile").queryOne(erManFileId);
        DynamicObject employee = erManFile.getDynamicObject("employee");
        // Only earlier details for this employee and this same inquirer or evaluator are retired.
        // Other people's details for the employee stay newest.
        DynamicObject[] earlier = details.loadDynamicObjectArray(new QFilter[] {
            new QFilter("bemployee", "=", employee.getLong("id")), new QFilter(userField, "=", userId),
            new QFilter("isnewest", "=", Boolean.TRUE)});
        for (DynamicObject detail : earlier) {
            detail.set("isnewest", Boolean.FALSE);
        }
        details.update(earlier);
        DynamicObject detail = details.generateEmptyDynamicObject();
        detail.set("bemployee", employee.getLong("id"));
        detail.set("person", erManFile.getDynamicObject("person"));
        detail.set("ermanfile", erManFile);
        detail.set(userField, new HRBaseServiceHelper("bos_user").queryOne(userId));
        detail.set("status", "1020");
        detail.set("isnewest", Boolean.TRUE);
        detail.set("initiatetime", new Date());
        // The save must come first, because the message's business data ID is the new detail's
        // key. The first returned key is cast to Long.
        Long detailId = (Long) details.save(new DynamicObject[] {detail})[0];
        Long messageId = sendMessage(title, title + "：" + erManFile.getString("person.name"), userId, detailId,
            messageTemplateNumber);
        // The second write stores the message ID, which exists only after sending. retractMessage
        // later searches details by this field.
        detail.set("message", messageId);
        details.updateOne(detail);
        Map<String, Long> result = new HashMap<>(4);
        result.put("messageId", messageId);
        result.put("detailId", detailId);
        return result;
    }
}
