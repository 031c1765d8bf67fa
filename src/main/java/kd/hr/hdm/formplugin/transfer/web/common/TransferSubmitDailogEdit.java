/*
 * Batch-submits the chosen transfer bills with the "submit_list" operation of the parent list's
 * bill form. It then hands AbstractTransferOperationEdit a map with the re-queried bills
 * ("source"), the ids that succeeded ("successId") and at most one error message ("errormsg").
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;

public class TransferSubmitDailogEdit extends AbstractTransferOperationEdit {

    @Override
    protected Map<String, Object> doOperation(Object[] datas) {

        /**
         * 批量提交
         */
        OperationServiceImpl operationService = new OperationServiceImpl();
        // The parent view must be shown with a ListShowParameter, because its bill form id names
        // the form whose "submit_list" is invoked.
        ListShowParameter param = (ListShowParameter) this.getView().getParentView().getFormShowParameter();
        String pageId = param.getBillFormId();
        OperationResult operationResult = operationService.localInvokeOperation("submit_list", pageId, datas, OperateOption.create());
        //校验不通过信息
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        String errorMsg = null;
        // Only the first error or validation message is kept, even when many bills fail.
        if (allErrorOrValidateInfo != null && allErrorOrValidateInfo.size() > 0) {
            errorMsg = operationResult.getAllErrorOrValidateInfo().get(0).getMessage();
        }
        // A failed submit that needs workflow assignees replaces that message with the rule that
        // such a submit can't be multi-selected.
        if (!operationResult.isSuccess() && operationResult.isNeedWfAssignPersons()) {
            errorMsg = ResManager. loadKDString("在需要指定下一步参与人的情况下不允许多选。",  "", "hr-hdm-common");
        }
        //执行成功单据id信息
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        // All selected ids are queried, not only the successful ones, so the caller can match each
        // bill against successId.
        QFilter qFilter = new QFilter("id", "in", datas);
        //查询所选单据
        DynamicObject[] query = ITransferBillService.getInstance().query("id,person,auditstatus,transferoutstatus,transferinstatus,bdepemp,originator,transferstatus,transferstage,transferinstatus,transferoutstatus,workflowflag", new QFilter[]{qFilter});
        Map<String, Object> result = new HashMap<>(4);
        result.put("source", query);
        result.put("successId", successPkIds);
        result.put("errormsg", errorMsg);
        return result;
    }
}
