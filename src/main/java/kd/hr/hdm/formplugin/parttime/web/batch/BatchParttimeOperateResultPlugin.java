/*
 * Drives the form that reports a failed batch part-time operation and lets the user download the
 * per-person details as Excel. Before binding, it fills the label texts from the show parameters
 * "operatetype" and "failperson". Clicking the download button reads the "exportDataList" and
 * "headDataList" parameters, builds a workbook through HRExportDataHelper and hands its URL to the
 * client for download.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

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
 * 兼职单据的批量操作结果插件
 *
 */
public class BatchParttimeOperateResultPlugin extends HRDynamicFormBasePlugin {
    private static final String OP_NAME_LABEL = "opnamelabel";
    private static final String SUM_PERSON_LABEL = "sumpersonlabel";
    private static final String PASS_PERSON_LABEL = "passpersonlabel";
    private static final String FAIL_PERSON_LABEL = "failpersonlabel";
    private static final String ERROR_REASON_LABEL = "errorreasonlabel";
    private static final String DOWNLOAD_DETAIL= "downloaddetail";

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        IFormView view = getView();
        // 描述栏
        String opname = TransferOperateTypeEnum.getTransferOperateTypeByType((String) formShowParameter.getCustomParam("operatetype")).getName();
        TransferPageUtil.setLblText(view, OP_NAME_LABEL,
                String.format(Locale.ROOT, ResManager.loadKDString("%1$s失败，有", "BatchTransferOperateResultPlugin_1", "hr-hdm-formplugin"), opname));
        // 失败人数
        TransferPageUtil.setLblText(view, FAIL_PERSON_LABEL, formShowParameter.getCustomParam("failperson").toString());
    }
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // The button must be registered here, or click never receives its events.
        Button downloadButton =  this.getControl(DOWNLOAD_DETAIL);
        downloadButton.addClickListener(this);
    }
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button source = (Button)evt.getSource();
        if (DOWNLOAD_DETAIL.equals(source.getKey())){
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            // The file name ends with today's date as yyyyMMdd, for example …反馈_20240105.
            String fileName = String.format(Locale.ROOT, ResManager.loadKDString("引出数据_兼职人员信息操作反馈_%s", "BatchParttimeOperateResultPlugin_0", "hr-hdm-formplugin"), HRDateTimeUtils.format(new Date(), "yyyyMMdd"));
            List<JSONObject> exportDataObjectList = (List<JSONObject>) formShowParameter.getCustomParam("exportDataList");
            List<Map<String, Object>> exportDataList = new ArrayList<>();
            // Without export rows the click does nothing and shows no message.
            if (exportDataObjectList == null) {
                return;
            }
            exportDataObjectList.forEach(exportData ->{
                // Each JSON object's inner map becomes one exported row.
                exportDataList.add(exportData.getInnerMap());
            });
            List<JSONObject> headObjectList = (List<JSONObject>) formShowParameter.getCustomParam("headDataList");
            List<HRExportHeadObject> headDataList = new ArrayList<>();
            // Header entries supply columnId and columnAlias, which map each export column to its
            // title.
            headObjectList.forEach(headObject ->{
                headDataList.add(new HRExportHeadObject(headObject.getString("columnId"), headObject.getString("columnAlias")));
            });
            String exportExcelUrl;
            try {
                exportExcelUrl = HRExportDataHelper.getExportExcelUrl(fileName, exportDataList, headDataList);
            } catch (IOException ioException) {
                // An IO failure while building the file shows an error and stops the download.
                this.getView().showErrorNotification("getExportExcelUrl exception");
                return;
            }
            if (exportExcelUrl != null) {
                // The client download action runs only when a URL was returned.
                IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                clientViewProxy.addAction("download", exportExcelUrl);
            }
        }
    }
}
