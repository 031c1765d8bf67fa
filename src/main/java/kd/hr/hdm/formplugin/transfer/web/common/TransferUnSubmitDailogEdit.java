/*
 * Runs the "unsubmit" operation on the given records of the parent list and returns their
 * refreshed state. doOperation overrides the base class hook. It takes the form id from the parent
 * list's show parameter and invokes the operation locally on every given id. It then queries the
 * transfer bills again and packs them with the ids that succeeded.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;

/**
 *
 * @Description: 调动业务 - 撤销提交弹窗
 */
public class TransferUnSubmitDailogEdit extends AbstractTransferOperationEdit {

    private static final Log LOGGER = LogFactory.getLog(TransferUnSubmitDailogEdit.class);

    @Override
    protected Map<String, Object> doOperation(Object[] datas) {
        //撤销提交
        OperationServiceImpl operationService = new OperationServiceImpl();
        // The parent view must be a list, because the bill form id it supplies decides which
        // entity the operation runs against.
        ListShowParameter param = (ListShowParameter)this.getView().getParentView().getFormShowParameter();
        String pageId = param.getBillFormId();
        LOGGER.info("unsubmit batch invoke start:[{}]", System.currentTimeMillis());
        OperationResult operationResult =
            operationService.localInvokeOperation("unsubmit", pageId, datas, OperateOption.create());
        LOGGER.info("unsubmit batch invoke end:[{}]", System.currentTimeMillis());
        //返回撤销提交后的状态等必要字段
        QFilter qFilter = new QFilter("id", "in", datas);
        DynamicObject[] query = ITransferBillService.getInstance().query(
            "id,person,auditstatus,transferoutstatus,transferinstatus,bdepemp,originator,transferstatus,transferstage,transferinstatus,transferoutstatus,workflowflag",
            new QFilter[] {qFilter});

        // 同时获取成功撤销提交的ID集合
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        // The caller reads the "source" key for the requeried records and the "successId" key for
        // the ids that were unsubmitted.
        Map<String, Object> result = new HashMap<>(4);
        result.put("source", query);
        result.put("successId", successPkIds);
        return result;
    }

}
