/*
 * Ends a single transfer bill by setting transferstatus to the terminated value and billstatus and
 * auditstatus to "E", then sends a person-change notice and a termination message for it. Both
 * calls run inside the base class transaction before the save. An exception from either skips the
 * save and marks the transaction for rollback.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.apply;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.mq.sender.TransferStaffSend;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;
import kd.hr.hdm.formplugin.transfer.web.workflow.AbstractTransferWorkflowPlugin;

/**
 * 调配申请流程终止
 */
public class TransferApplyTerminalWorkflowPlugin extends AbstractTransferWorkflowPlugin {

    @Override
    protected void ownExecute (DynamicObject dynamicObject) {
        // 调配状态、单据状态、审核状态均置为终止
        dynamicObject.set("transferstatus", TransferStatusEnum.TRANSFER_TERM.getStatus());
        dynamicObject.set("billstatus", "E");
        dynamicObject.set("auditstatus", "E");

        // 通知调配单变动
        ITransferPersonChangeService.getInstance()
                .excutePersonChangeNotice(dynamicObject,
                        PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_TERMINATIO);
        // 发送调配终止消息
        TransferStaffSend.sendStaffTerminalMsg(Collections.singletonList(dynamicObject));
    }
}
