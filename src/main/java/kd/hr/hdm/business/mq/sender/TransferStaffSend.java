/*
 * Sends a "transfer terminated" message-center notice to each person on the given transfer bills
 * or batch-transfer entries. All person IDs are first mapped to system user IDs in one call
 * through RegPeronalBillHelper. Each bill then gets its own message, addressed to that single
 * user.
 */
package kd.hr.hdm.business.mq.sender;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hdm.business.reg.RegPeronalBillHelper;

/**
 * 调配员工消息发送
 */
public final class TransferStaffSend {

    private TransferStaffSend() {
    }

    /**
     * 向被调配人员发送调配终止消息
     *
     * @param bills 调配单或批量调配分录
     */
    public static void sendStaffTerminalMsg(List<DynamicObject> bills) {
        // Duplicate person IDs are passed along as they are, so two bills for one person still
        // produce two messages.
        List<Long> personIds = bills.stream().map(bill -> bill.getLong("person.id")).collect(Collectors.toList());
        Map<Long, Long> userIdMap = RegPeronalBillHelper.getInstance().queryUserIdMap(personIds);
        for (DynamicObject bill : bills) {
            Long userId = userIdMap.get(bill.getLong("person.id"));
            // A null or 0 user ID means there is no system user to address, so that bill gets no
            // message and the loop goes on.
            if (Objects.isNull(userId) || userId == 0L) {
                continue;
            }
            MessageInfo message = new MessageInfo();
            message.setTitle(ResManager.loadKDString("调配终止通知", "TransferStaffSend_0", "hr-hdm-business"));
            message.setContent(ResManager.loadKDString("%s，您的调配已终止。", "TransferStaffSend_1",
                    "hr-hdm-business", bill.getString("person.name")));
            List<Long> userIds = new ArrayList<>(1);
            userIds.add(userId);
            message.setUserIds(userIds);
            // The bill's own ID and the fixed tag transfer_terminal tie the message back to the
            // terminated bill.
            message.setBizDataId(bill.getLong("id"));
            message.setTag("transfer_terminal");
            MessageCenterServiceHelper.sendMessage(message);
        }
    }
}
