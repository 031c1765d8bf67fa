/*
 * Before the transaction, sets one side's status field and the audit status to the same code on
 * every bill, with the field picked by the constructor.
 */
package kd.hr.hdm.opplugin.transfer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/**
 * 调出单提交、撤销（调入单为 In）：本方状态及审核状态随单据置为已提交（B）、暂存（A）
 */
public class TransferSideStatusOp extends AbstractOperationServicePlugIn {

    /**
     * Name of the status field written; the public constructor picks the transfer-out field.
     */
    private final String sideStatus;

    public TransferSideStatusOp() {
        this("transferoutstatus");
    }

    /**
     * Package-private, so only subclasses such as In choose another field.
     */
    TransferSideStatusOp(String sideStatus) {
        this.sideStatus = sideStatus;
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Only unsubmit yields A; every other key, not just submit, yields B.
        String status = "unsubmit".equals(e.getOperationKey()) ? "A" : "B";
        for (DynamicObject bill : e.getDataEntities()) {
            bill.set(sideStatus, status);
            bill.set("auditstatus", status);
        }
    }

    /**
     * 调入单
     */
    public static class In extends TransferSideStatusOp {
        public In() {
            super("transferinstatus");
        }
    }
}
