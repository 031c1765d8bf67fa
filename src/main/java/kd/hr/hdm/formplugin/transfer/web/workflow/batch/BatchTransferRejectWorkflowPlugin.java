/*
 * Marks the batch bill with billstatus "G" and auditstatus "A" on the header and on each
 * entryentity row, and sets each row's transferstatus to "1". It then passes all rows to the batch
 * person-change notice and to the termination message sender, using the same operate type as the
 * terminate plugin. The base class saves the bill only if both calls return normally.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.batch;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.mq.sender.TransferStaffSend;
import kd.hr.hdm.common.transfer.enums.PersonChangeOperateTypeEnum;

/**
 * 批量调配流程审批不通过
 */
public class BatchTransferRejectWorkflowPlugin extends AbstractBatchTransferWorkflowPlugin implements IWorkflowPlugin {

    @Override
    protected void ownExecute(DynamicObject dynamicObject) {
        dynamicObject.set("billstatus", "G");
        dynamicObject.set("auditstatus", "A");
        DynamicObjectCollection entryDyCollection = dynamicObject.getDynamicObjectCollection("entryentity");
        entryDyCollection.stream().forEach(temp->{
            temp.set("transferstatus", "1");
            temp.set("entrybillstatus", "G");
            temp.set("entryauditstatus", "A");
        });
        // 通知调配单变动
        ITransferPersonChangeService.getInstance()
                .excuteBatchPersonChangeNotice(entryDyCollection,
                        PersonChangeOperateTypeEnum.OPERATE_TYPE_PERSON_CHANGE_TERMINATIO);
        // 发送调配终止消息
        TransferStaffSend.sendStaffTerminalMsg(entryDyCollection);
    }
}
