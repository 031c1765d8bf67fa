/*
 * Shows the outcome of a batch transfer operation to the user and lets them download the
 * per-person detail as an Excel file. The opener passes everything as custom parameters.
 * beforeBindData fills the labels from operatetype, sumperson, successperson, failperson and
 * errorreason. The download button turns exportDataList and headDataList into an export file and
 * tells the client to download it.
 */
package kd.hr.hdm.formplugin.transfer.web.batch;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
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
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

/**
 * hdm-批量调动操作结果表单插件
 */
public class BatchTransferOperateResultPlugin extends HRDynamicFormBasePlugin {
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
        IFormView view = this.getView();

        // operatetype selects the operation enum; its display name fills the %1$s placeholder of
        // the failure label.
        String opname = TransferOperateTypeEnum
            .getTransferOperateTypeByType((String)formShowParameter.getCustomParam("operatetype")).getName();

        TransferPageUtil.setLblText(view, OP_NAME_LABEL, String
            .format(Locale.ROOT, ResManager.loadKDString("%1$s失败，有", "BatchTransferOperateResultPlugin_1", "hr-hdm-formplugin"), opname));

        // toString is called directly on each count parameter, so each one must be supplied by the
        // opener.
        TransferPageUtil.setLblText(view, SUM_PERSON_LABEL, formShowParameter.getCustomParam("sumperson").toString());

        TransferPageUtil.setLblText(view, PASS_PERSON_LABEL, formShowParameter.getCustomParam("successperson").toString());

        TransferPageUtil.setLblText(view, FAIL_PERSON_LABEL, formShowParameter.getCustomParam("failperson").toString());

        TransferPageUtil.setLblText(view, ERROR_REASON_LABEL,
            formShowParameter.getCustomParam("errorreason").toString());

    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Without this registration, click would never receive the download button's events.
        Button downloadButton = (Button)getControl(DOWNLOAD_DETAIL);
        downloadButton.addClickListener(this);
    }

    @Override
    public void click(EventObject event) {
        super.click(event);
        Button source = (Button)event.getSource();
        // Only the download button is handled; clicks from any other source fall through and do
        // nothing.
        if (DOWNLOAD_DETAIL.equals(source.getKey())) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            // The export file name comes from the operation enum, so each operation type has its
            // own detail file name.
            String fileName =
                TransferOperateTypeEnum.getTransferOperateTypeByType((String)formShowParameter.getCustomParam("operatetype")).getDetailExcelName();
            // The lists arrive as fastjson JSONObjects; getInnerMap exposes each row's backing map
            // for the export helper.
            List<JSONObject> exportDataObjectList = (List<JSONObject>)formShowParameter.getCustomParam("exportDataList");
            List<Map<String, Object>> exportDataList = new ArrayList<>();
            if (exportDataObjectList == null) {
                // Without export data the click ends silently, and no file or message is produced.
                return;
            }
            exportDataObjectList.forEach(exportData -> exportDataList.add(exportData.getInnerMap()));
            List<JSONObject> headObjectList = (List<JSONObject>)formShowParameter.getCustomParam("headDataList");
            List<HRExportHeadObject> headDataList = new ArrayList<>();
            // Each head entry pairs a columnId, which keys the row maps, with the columnAlias
            // shown as the header.
            headObjectList.forEach(headObject -> headDataList
                .add(new HRExportHeadObject(headObject.getString("columnId"), headObject.getString("columnAlias"))));
            String exportExcelUrl;

            try {
                exportExcelUrl = HRExportDataHelper.getExportExcelUrl(fileName, exportDataList, headDataList);
            } catch (IOException ex) {
                // A failed export only shows a fixed notification; the exception is not passed on.
                this.getView().showErrorNotification("getExportExcelUrl exception");
                return;
            }
            if (exportExcelUrl != null) {
                IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                // The client performs the download from the returned URL; a null URL skips this
                // step.
                clientViewProxy.addAction("download", exportExcelUrl);
            }
        }

    }

}
