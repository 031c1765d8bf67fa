/*
 * Base workflow callback for a single transfer bill. notify loads the bill by the process business
 * key, skips bills whose transferstatus is TERMINAL, lets the subclass change fields in
 * ownExecute, and saves the bill. All of this runs inside a required transaction, so the
 * subclass's side effects and the save commit or roll back together.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.common.transfer.util.TransferPageHelperUtil;

/**
 * 调配申请流程更新状态
 */
public abstract class AbstractTransferWorkflowPlugin implements IWorkflowPlugin {

    private static final Log LOGGER = LogFactory.getLog(AbstractTransferWorkflowPlugin.class);

    /**
     * Bills already at this transferstatus are left unchanged.
     */
    private static final String TERMINAL = "3";

    @Override
    public void notify(AgentExecution execution) {
        // The handle is closed in finally on every path, including the early return for terminal
        // bills.
        TXHandle txHandle = TX.required();
        try {
            String businessKey = execution.getBusinessKey();
            ITransferBillService transferBillService = ITransferBillService.getInstance();
            // The business key must parse as a long; a non-numeric key throws
            // NumberFormatException, which the catch logs and rethrows.
            DynamicObject transferBill = transferBillService.queryOne(TransferPageHelperUtil.QUERYFIELD,
                                                                      Long.parseLong(businessKey));
            // 终态 不处理
            String transferStatus = transferBill.getString("transferstatus");
            if (TERMINAL.equals(transferStatus)) {
                return;
            }
            // 不同流程插件，走不同的更新状态逻辑
            ownExecute(transferBill);
            // The bill is saved only after ownExecute, so its field changes are persisted in the
            // same transaction.
            transferBillService.update(Collections.singletonList(transferBill));
        } catch (Exception e) {
            // Any failure, including one from ownExecute, is logged, the rollback is marked and
            // the failure is rethrown to the workflow.
            LOGGER.error("AbstractTransferWorkflowPlugin notify error", e);
            txHandle.markRollback();
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        } finally {
            txHandle.close();
        }
    }

    /**
     * 流程操作逻辑
     *
     * @param dynamicObject 调配单
     */
    protected abstract void ownExecute(DynamicObject dynamicObject);
}
