/*
 * Sets the batch bill's billstatus and auditstatus to "C". For every row in entryentity, it sets
 * transferstatus to "4" and the entry bill and audit statuses to "C". The base class saves the
 * bill afterwards.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.batch;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

/**
 * 批量调配流程审批通过并结束
 */
public class BatchTransferAgreeAndEndWorkflowPlugin extends AbstractBatchTransferWorkflowPlugin
        implements IWorkflowPlugin {


    @Override
    protected void ownExecute(DynamicObject dynamicObject) {
        dynamicObject.set("billstatus", "C");
        dynamicObject.set("auditstatus", "C");

        DynamicObjectCollection entryDyCollection = dynamicObject.getDynamicObjectCollection("entryentity");

        // Rows are changed in place; an empty entry collection leaves only the header updated.
        entryDyCollection.stream().forEach(temp->{
            temp.set("transferstatus", "4");
            temp.set("entrybillstatus", "C");
            temp.set("entryauditstatus", "C");
        });
    }
}
