/*
 * Base workflow callback for a batch transfer bill. notify loads the batch bill by the process
 * business key, skips it when billstatus is "F", lets the subclass set header and entry statuses
 * in ownExecute, then saves it. Unlike the single-bill base, it opens no transaction and catches
 * nothing, so any exception goes straight to the workflow caller.
 */
package kd.hr.hdm.formplugin.transfer.web.workflow.batch;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hdm.business.domain.transfer.service.ITransferBatchService;
import kd.hr.hdm.common.transfer.util.TransferPageHelperUtil;

/**
 * 批量调配流程更新状态
 */
public abstract class AbstractBatchTransferWorkflowPlugin implements IWorkflowPlugin {

    private static final Log LOGGER = LogFactory.getLog(AbstractBatchTransferWorkflowPlugin.class);


    @Override
    public void notify(AgentExecution execution) {
        String businessKey = execution.getBusinessKey();
        LOGGER.info("AbstractBatchTransferWorkflowPlugin notify businessKey:{}", businessKey);
        ITransferBatchService transferBatchService = ITransferBatchService.getInstance();
        // Long.parseLong throws on a non-numeric business key, before anything is changed.
        DynamicObject transferBatchBill = transferBatchService.queryOne(TransferPageHelperUtil.BATCHQUERYFIELD,
                Long.parseLong(businessKey));
        // 终态 不处理
        String billStatus = transferBatchBill.getString("billstatus");
        // Only "F" is skipped; any other status, including ones the subclasses set, is processed
        // again if notify runs again.
        if ("F".equals(billStatus)) {
            //废弃
            LOGGER.info("billStatus is abandon");
            return;
        }
        // 不同流程插件，走不同的更新状态逻辑
        ownExecute(transferBatchBill);
        // update runs after ownExecute, so the entry row changes are saved together with the
        // header.
        transferBatchService.update(transferBatchBill);
        LOGGER.info("AbstractBatchTransferWorkflowPlugin notify end businessKey:{}", businessKey);
    }

    /**
     * 流程操作逻辑
     *
     * @param dynamicObject 批量调配单
     */
    protected abstract void ownExecute(DynamicObject dynamicObject);
}
