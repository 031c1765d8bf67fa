/*
 * When a reminder reason is given, looks up the users of all bills' persons in one query and sends
 * each found user a message naming the person, the bill number and the reason, linked to the bill
 * in hdm_regbasebill.
 */
package kd.hr.hdm.opplugin.reg.workbench;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.reg.RegMessageServiceHelper;
import kd.hr.hdm.business.reg.RegPeronalBillHelper;

/**
 * 试用延期待处理：催办人员确认延期，带催办原因（remindreason）时给每张单据的确认人（转正人员的用户）发消息
 */
public class RemindConfirmDelayOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        String remindReason = getOption().getVariableValue("remindreason");
        // Without a reason no message is sent, but the operation itself goes on.
        if (HRStringUtils.isEmpty(remindReason)) {
            return;
        }
        // One batch query for all persons instead of one per bill; the map is keyed by person id.
        Map<Long, Long> userIdMap = RegPeronalBillHelper.getInstance().queryUserIdMap(Arrays.stream(
            e.getDataEntities()).map(regBill -> regBill.getLong("person.id")).collect(Collectors.toList()));
        for (DynamicObject regBill : e.getDataEntities()) {
            Long userId = userIdMap.get(regBill.getLong("person.id"));
            // A person without a user gets no message and no error is raised.
            if (userId == null) {
                continue;
            }
            // Title and body are localized resources; the body's placeholders are person name,
            // bill number and reason, in that order.
            RegMessageServiceHelper.sendMessage(ResManager.loadKDString("请确认试用期延期", "RemindConfirmDelayOp_0",
                "hr-hdm-opplugin"), ResManager.loadKDString("%1$s，请确认转正单%2$s的试用期延期。催办原因：%3$s",
                "RemindConfirmDelayOp_1", "hr-hdm-opplugin", regBill.getString("person.name"),
                regBill.getString("billno"), remindReason), userId, regBill.getLong("id"), "hdm_regbasebill");
        }
    }
}
