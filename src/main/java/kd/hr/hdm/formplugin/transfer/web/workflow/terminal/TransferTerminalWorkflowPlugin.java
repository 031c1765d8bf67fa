/*
 * Ends a transfer bill from a workflow step by writing status values onto the passed entity and
 * then sending notifications. One side's status, outgoing or incoming, is set to "E", along with
 * the overall transfer, bill and audit statuses. A person-change termination notice and a staff
 * termination message follow.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.terminal;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.mq.sender.TransferStaffSend;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;
import kd.hr.hdm.common.transfer.util.TransferJudgementUtil;
import kd.hr.hdm.formplugin.transfer.web.workflow.AbstractTransferWorkflowPlugin;

public class TransferTerminalWorkflowPlugin extends AbstractTransferWorkflowPlugin {

    /**
     * Only one of the two side statuses changes per call, as chosen by the predicate on this
     * entity.
     */
    @Override
    protected void ownExecute(DynamicObject dataEntity) {
        // 回写转出or转入单单据状态及流程状态
        // 判断是否更新转出方状态
        if (TransferJudgementUtil.whetherUpdateOutStatsu.test(dataEntity)) {
            // 更新转出方
            dataEntity.set("transferoutstatus", "E");
        } else {
            // 更新转入方
            dataEntity.set("transferinstatus", "E");
        }
        // 中止调动单
        dataEntity.set("transferstatus", "3");
        dataEntity.set("billstatus", "E");
        dataEntity.set("auditstatus", "E");
        // 发送人员变动中止通知
        ITransferPersonChangeService transferPersonChangeService = ITransferPersonChangeService.getInstance();
        // Both sends run after the status fields are set, so they receive the entity with its
        // terminated values already in place.
        transferPersonChangeService.excutePersonChangeNotice(dataEntity,
                PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_TERMINATIO);
        // 发送人员变动中止消息
        TransferStaffSend.sendStaffTerminalMsg(Collections.singletonList(dataEntity));
    }
}
