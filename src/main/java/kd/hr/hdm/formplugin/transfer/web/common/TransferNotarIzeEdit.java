/*
 * Opens the batch transfer confirmation form for transfer bills chosen by id. click reads the
 * "ids" custom parameter, queries the matching bills and passes their ids to doOperation.
 * doOperation opens "hdm_transferbatchconfirm" as a modal view with the ids as "datas". When that
 * form closes with the second-confirm action, this view closes too.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;

public class TransferNotarIzeEdit extends AbstractTransferOperationEdit {

    private static final String IDS = "ids";
    private static final String SECOND_CONFIRM = "secondConfirm";

    @Override
    public void click(EventObject evt) {
        // 转岗单
        JSONArray ids = (JSONArray) this.getView().getFormShowParameter().getCustomParam(IDS);
        // The ids are filtered through a query, so an id with no bill is dropped. If nothing
        // matches, the confirm form opens with an empty array.
        QFilter qFilter = new QFilter("id", "in", ids);
        DynamicObject[] query = ITransferBillService.getInstance().query("id,person", new QFilter[]{qFilter});
        List<Long> id = Arrays.asList(query).stream().map(temp -> temp.getLong("id")).collect(Collectors.toList());
        Object[] objects = id.toArray();
        this.doOperation(objects);
    }


    @Override
    protected Map<String, Object> doOperation(Object[] datas) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hdm_transferbatchconfirm");
        formShowParameter.setCustomParam("datas", datas);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, SECOND_CONFIRM));
        formShowParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(formShowParameter);
        // The form opens without waiting for its result, so null is returned. The outcome arrives
        // later in closedCallBack.
        return null;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // 二次确认回调状态
        if (SECOND_CONFIRM.equals(closedCallBackEvent.getActionId())) {
            this.getView().close();
        }
    }

}
