/*
 * Backs a confirmation dialog shown before a batch operation on transfer bills. On bind it shows
 * the selected, rejected and passed counts; the download button builds an Excel file of the
 * rejected rows; OK hands the passed ids to the subclass's doOperation. The result map goes back
 * to the parent list, and the bills are split into success and failure for a second confirmation.
 * Every input comes from custom show parameters set by the opener: the three count labels, ids,
 * exportDataList, headDataList, filename and menuflag.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

/**
 * 调动列表批量操作确认弹窗：显示选中、不通过、通过的条数，可下载不通过明细；
 * 确定时对通过校验的单据（ids）执行 doOperation，把结果（source 单据、successId 成功的ID、errormsg）交回列表
 */
public abstract class AbstractTransferOperationEdit extends HRDynamicFormBasePlugin {

    private static final String BTN_OK = "btnok";

    private static final String BTN_DOWNLOAD = "btndownload";

    /**
     * Each key names both a label control and the custom parameter that holds its count, so
     * beforeBindData copies all three in one loop.
     */
    private static final String[] COUNT_LABELS = {"sumlabel", "incongruentlabel", "coincidentlabel"};

    @Override
    public void registerListener(EventObject arg) {
        super.registerListener(arg);
        // Without this registration, click would not fire for either button.
        this.addClickListeners(BTN_OK, BTN_DOWNLOAD);
    }

    @Override
    public void beforeBindData(EventObject arg) {
        super.beforeBindData(arg);
        FormShowParameter param = this.getView().getFormShowParameter();
        for (String label : COUNT_LABELS) {
            TransferPageUtil.setLabelValue(this.getView(), label, param.getCustomParam(label));
        }
        // 全部通过时无明细可下载
        this.getView().setVisible(!Objects.equals(0, param.getCustomParam("incongruentlabel")), BTN_DOWNLOAD);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Dispatches on the control key; clicks on any other control run only the base handler.
        String key = ((Control) evt.getSource()).getKey();
        if (BTN_DOWNLOAD.equals(key)) {
            this.downloadFailures();
        } else if (BTN_OK.equals(key)) {
            this.operate();
        }
    }

    /**
     * 批量操作：datas 为通过校验的单据ID
     *
     * @return source 操作的单据，successId 成功的单据ID，errormsg 失败提示（可无）
     */
    protected abstract Map<String, Object> doOperation(Object[] datas);

    private void operate() {
        JSONArray ids = (JSONArray) this.getView().getFormShowParameter().getCustomParam("ids");
        // Null ids are dropped before the count, so a list holding only nulls also closes the
        // dialog.
        Object[] datas = ids.stream().filter(Objects::nonNull).toArray();
        // 没有通过校验的单据时直接关闭
        if (datas.length == 0) {
            this.getView().close();
            return;
        }
        Map<String, Object> result = this.doOperation(datas);
        // doOperation must put a DynamicObject array under source and a list under successId; both
        // values are read without null checks.
        DynamicObject[] sources = (DynamicObject[]) result.get("source");
        @SuppressWarnings("unchecked")
        List<Object> successPkIds = (List<Object>) result.get("successId");
        // Bills are partitioned by whether their id is in successId. With sources A, B, C and
        // successId [A, C], success holds A and C and fail holds B. contains uses equals, so the
        // ids must have the same boxed type as bill.get("id").
        Map<String, List<DynamicObject>> bills = new HashMap<>(4);
        bills.put("success", Stream.of(sources).filter(bill -> successPkIds.contains(bill.get("id")))
            .collect(Collectors.toList()));
        bills.put("fail", Stream.of(sources).filter(bill -> !successPkIds.contains(bill.get("id")))
            .collect(Collectors.toList()));
        String errorMsg = (String) result.get("errormsg");
        if (errorMsg != null) {
            // The error is shown on the parent list view rather than in this dialog.
            this.getView().getParentView().showErrorNotification(errorMsg);
        }
        // The whole result map goes back to the parent before the second confirmation opens.
        this.getView().returnDataToParent(result);
        String operateName = (String) this.getView().getFormShowParameter().getCustomParam("menuflag");
        // menuflag names the operation for the confirmation, and the two counts are the sizes of
        // the partitions.
        TransferPageUtil.showSecondConfirmForDelete(this, bills, bills.get("success").size(),
            bills.get("fail").size(), operateName);
    }

    @SuppressWarnings("unchecked")
    private void downloadFailures() {
        FormShowParameter param = this.getView().getFormShowParameter();
        // Export rows arrive as JSON objects, and their inner maps are passed on as the row data.
        List<Map<String, Object>> exportDataList = new ArrayList<>();
        ((List<JSONObject>) param.getCustomParam("exportDataList"))
            .forEach(exportData -> exportDataList.add(exportData.getInnerMap()));
        // Each head entry becomes an export column built from its columnId and columnAlias.
        List<HRExportHeadObject> headDataList = new ArrayList<>();
        ((List<JSONObject>) param.getCustomParam("headDataList")).forEach(headObject -> headDataList
            .add(new HRExportHeadObject(headObject.getString("columnId"), headObject.getString("columnAlias"))));
        try {
            String url = HRExportDataHelper.getExportExcelUrl((String) param.getCustomParam("filename"),
                exportDataList, headDataList);
            // The URL of the generated file is pushed to the client as a download action; an
            // IOException from the export is shown in this dialog instead.
            this.getView().getService(IClientViewProxy.class).addAction("download", url);
        } catch (IOException e) {
            this.getView().showErrorNotification(e.getMessage());
        }
    }
}
