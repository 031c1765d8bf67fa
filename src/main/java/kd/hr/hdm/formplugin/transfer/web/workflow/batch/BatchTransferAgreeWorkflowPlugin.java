/*
 * Sets the batch header statuses to "D". For every entryentity row, it sets transferstatus to "1"
 * and the entry bill and audit statuses to "D". No notice or message is sent.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.batch;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

/**
 * 批量调配流程审批通过
 */
public class BatchTransferAgreeWorkflowPlugin extends AbstractBatchTransferWorkflowPlugin implements IWorkflowPlugin {

    @Override
    protected void ownExecute(DynamicObject dynamicObject) {
        dynamicObject.set("billstatus", "D");
        dynamicObject.set("auditstatus", "D");

        DynamicObjectCollection entryDyCollection = dynamicObject.getDynamicObjectCollection("entryentity");
        // Rows are changed in place; an empty entry collection leaves only the header updated.
        entryDyCollection.stream().forEach(temp->{
            temp.set("transferstatus", "1");
            temp.set("entrybillstatus", "D");
            temp.set("entryauditstatus", "D");
        });
    }
}
