/*
 * On approval, moves a single transfer bill to the to-effect transfer status and sets both
 * billstatus and auditstatus to "C". The base class saves the bill afterwards inside its
 * transaction.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.apply;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;
import kd.hr.hdm.formplugin.transfer.web.workflow.AbstractTransferWorkflowPlugin;

/**
 * 调配申请流程审批通过
 */
public class TransferApplyAuditPassWorkflowPlugin extends AbstractTransferWorkflowPlugin {

    @Override
    protected void ownExecute (DynamicObject dynamicObject) {
        // 审批通过，调配状态置为待生效
        dynamicObject.set("transferstatus", TransferStatusEnum.TO_EFFECT.getStatus());
        dynamicObject.set("billstatus", "C");
        dynamicObject.set("auditstatus", "C");
    }
}
