/*
 * Ends a batch transfer by setting header billstatus and auditstatus to "E". Each entryentity row
 * gets transferstatus "3" and entry statuses "E". All rows then go to the batch person-change
 * notice and to the termination message sender. If either call throws, notify stops before its
 * save, so these status changes are not saved by it.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.batch;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.mq.sender.TransferStaffSend;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;

/**
 * 批量调配流程终止
 */
public class BatchTransferTerminateWorkflowPlugin extends AbstractBatchTransferWorkflowPlugin implements IWorkflowPlugin {
    @Override
    protected void ownExecute(DynamicObject dynamicObject) {
        dynamicObject.set("billstatus", "E");
        dynamicObject.set("auditstatus", "E");

        DynamicObjectCollection entryDyCollection = dynamicObject.getDynamicObjectCollection("entryentity");

        // Row statuses are set before the notice and the message, so both receive the updated
        // rows.
        entryDyCollection.stream().forEach(temp->{
            temp.set("transferstatus", "3");
            temp.set("entrybillstatus", "E");
            temp.set("entryauditstatus", "E");
        });
        // 通知调配单变动
        ITransferPersonChangeService.getInstance()
                .excuteBatchPersonChangeNotice(entryDyCollection,
                        PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_TERMINATIO);
        // 发送调配终止消息
        TransferStaffSend.sendStaffTerminalMsg(entryDyCollection);
    }
}
