/*
 * Confirm dialog that deletes transfer bills chosen in a parent list. Pressing OK reads the ids
 * custom param, queries those bills, deletes them through the operation service under the parent
 * list's bill form id, and splits the queried bills into success and fail by the returned primary
 * keys. A second confirm page then shows both groups with their counts. Other buttons go to the
 * base class.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

/**
 * hdm-兼职调岗界面插件
 *
 */
public class TransferDeleteDailogEdit extends AbstractTransferOperationEdit {
    public TransferDeleteDailogEdit() {

    }

    @Override
    protected Map<String, Object> doOperation(final Object[] datas) {
        // The bills are queried before the delete, so their rows can still be listed on the result
        // page.
        QFilter qFilter = new QFilter("id", "in", datas);
        DynamicObject[] query = ITransferBillService.getInstance().query("id,person,auditstatus,transferoutstatus,transferinstatus", new QFilter[]{qFilter});
        final OperationServiceImpl operationService = new OperationServiceImpl();
        final ListShowParameter param = (ListShowParameter) this.getView().getParentView().getFormShowParameter();
        // The parent list's bill form id names the entity the delete runs on.
        final String pageId = param.getBillFormId();

        OperationResult operationResult = operationService.localInvokeOperation("delete", pageId, datas, OperateOption.create());
        final List<Object> successPkIds = operationResult.getSuccessPkIds();
        Map<String, Object> result = new HashMap<>(4);
        result.put("source", query);
        result.put("successId", successPkIds);
        return result;
    }

    @Override
    public void click(final EventObject evt) {
        // Only OK deletes; the download button is served by the base class.
        if (!"btnok".equals(((Control) evt.getSource()).getKey())) {
            super.click(evt);
            return;
        }
        final JSONArray ids = (JSONArray) this.getView().getFormShowParameter().getCustomParam("ids");
        // A null first id closes the dialog without deleting anything.
        if (null == ids.get(0)) {
            this.getView().close();
            return;
        }
        // Null ids are dropped before the query and the delete.
        Map<String, Object> resultMap = this.doOperation(ids.stream().filter(Objects::nonNull).toArray());
        DynamicObject[] sources = (DynamicObject[]) resultMap.get("source");
        final List<Object> successPkIds = (List) resultMap.get("successId");
        // A bill counts as failed when its id is not among the success keys; contains uses equals,
        // so both sides must hold ids of the same type.
        final List<DynamicObject> failBills = Stream.of(sources).filter(temp -> !successPkIds.contains(temp.get("id"))).collect(Collectors.toList());
        final List<DynamicObject> successBills = Stream.of(sources).filter(temp -> successPkIds.contains(temp.get("id"))).collect(Collectors.toList());
        final HashMap<String, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(4);
        result.put("success", successBills);
        result.put("fail", failBills);
        final String menuFlag = (String) this.getView().getFormShowParameter().getCustomParam("menuflag");
        // For example, with 3 queried bills and 2 deleted, the page shows 2 successes and 3 - 2 =
        // 1 failure.
        TransferPageUtil.showSecondConfirmForDelete(this, result, successPkIds.size(), sources.length - successPkIds.size(), menuFlag);
    }

}
