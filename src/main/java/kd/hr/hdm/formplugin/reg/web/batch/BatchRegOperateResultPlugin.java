/*
 * Result dialog for a failed batch operation. Before binding, it labels the operation by looking
 * up its name from the operatetype parameter and shows the failperson count. Clicking
 * downloaddetail builds an Excel export from the exportDataList rows and headDataList columns
 * passed as custom parameters. It then asks the client to download the file from the returned URL.
 */
package kd.hr.hdm.formplugin.reg.web.batch;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

/**
 * @description 单据转正批量操作结果
 */
public class BatchRegOperateResultPlugin extends HRDynamicFormBasePlugin {

    private static final String OP_NAME_LABEL = "opnamelabel";
    private static final String SUM_PERSON_LABEL = "sumpersonlabel";
    private static final String PASS_PERSON_LABEL = "passpersonlabel";
    private static final String FAIL_PERSON_LABEL = "failpersonlabel";
    private static final String ERROR_REASON_LABEL = "errorreasonlabel";

    private static final String DOWNLOAD_DETAIL = "downloaddetail";


    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        IFormView view = getView();
        // The enum lookup is dereferenced directly, so operatetype must match a known
        // TransferOperateTypeEnum type.
        String opname = TransferOperateTypeEnum.getTransferOperateTypeByType((String)formShowParameter.getCustomParam("operatetype")).getName();
        //展示操作名称及失败人数
        TransferPageUtil.setLblText(view, OP_NAME_LABEL, String.format(Locale.ROOT, ResManager.loadKDString("%1$s失败，有", "BatchTransferOperateResultPlugin_1", "hr-hdm-formplugin", new Object[0]), opname));
        // failperson is required here, since toString is called on it without a null check.
        TransferPageUtil.setLblText(view, FAIL_PERSON_LABEL, formShowParameter.getCustomParam("failperson").toString());
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Button downloadButton = this.getControl(DOWNLOAD_DETAIL);
        downloadButton.addClickListener(this);
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button source = (Button) evt.getSource();
        if (DOWNLOAD_DETAIL.equals(source.getKey())) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            // The file name ends with today's date stamped as yyyyMMdd.
            String fileName = String.format(Locale.ROOT, ResManager.loadKDString("引出数据_转正人员信息操作反馈_%s", "BatchRegOperateResultPlugin_0", "hr-hdm-formplugin", new Object[0]), HRDateTimeUtils.format(new Date(), "yyyyMMdd"));
            List<JSONObject> exportDataObjectList = (List<JSONObject>)formShowParameter.getCustomParam("exportDataList");
            List<Map<String, Object>> exportDataList = new ArrayList<>();
            // Without export rows the click does nothing; headDataList gets no such check, so it
            // must be passed whenever exportDataList is.
            if (exportDataObjectList == null) {
                return;
            }
            exportDataObjectList.forEach(exportData -> {
                // Each JSONObject's inner map becomes one export row in the Map form the helper
                // takes.
                exportDataList.add(exportData.getInnerMap());
            });
            List<JSONObject> headObjectList = (List<JSONObject>)formShowParameter.getCustomParam("headDataList");
            List<HRExportHeadObject> headDataList = new ArrayList<>();
            headObjectList.forEach(headObject -> {
                // Each header supplies columnId and columnAlias, kept in list order as the export
                // columns.
                headDataList.add(new HRExportHeadObject(headObject.getString("columnId"),headObject.getString("columnAlias")));
            });
            String exportExcelUrl;
            try {
                exportExcelUrl = HRExportDataHelper.getExportExcelUrl(fileName, exportDataList,headDataList);
            }catch (IOException e){
                // An IOException shows a fixed notification and stops before any download is sent.
                getView().showErrorNotification("getExportExcelUrl exception");
                return;
            }
            // A null URL is skipped; otherwise the download client action hands the file URL to
            // the browser.
            if (exportExcelUrl != null) {
                IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                clientViewProxy.addAction("download", exportExcelUrl);
            }
        }
    }

}
