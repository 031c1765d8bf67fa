/*
 * Customizes entry import for the batch part-time bill. It supplies the part-time import
 * controller, lets a registered extension of IBatchPartTimeImportExtendService take over its own
 * import handling, and cancels the import operation while the bill has no HR management
 * organization. When SihcConfigUtil.enableSihc() reports true, each imported row that carries an
 * appdispatchnum is linked to the appoint/remove relation record found for that number and the
 * row's part-time employee, by writing that record's id into the row's appremoverel field.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.importentry.resolving.ImportEntryData;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.application.transfer.service.ITransferBillApplicationService;
import kd.hr.hdm.business.common.SihcConfigUtil;
import kd.hr.hdm.business.common.batch.EntryImportController;
import kd.hr.hdm.business.domain.parttime.batchimport.PartTimeEntryImportController;
import kd.hr.hdm.business.reg.domain.service.impl.proxy.BatchPartTimeImportExtendServiceImpl;
import kd.hr.hdm.formplugin.common.batch.CommonEntryImportEdit;
import kd.sdk.hr.hdm.business.parttime.IBatchPartTimeImportExtendService;

public class BatchPartTimeEntryImportEdit extends CommonEntryImportEdit {

    @Override
    protected EntryImportController getEntryImportController() {

        // A new controller is built on each call; the base class decides when to use it.
        return new PartTimeEntryImportController();
    }

    @Override
    protected void extendMethod(BeforeImportEntryEventArgs args) {
        // The default implementation is wrapped in a proxy keyed by the full interface name, so a
        // registered extension of that interface can be called in its place.
        PluginProxy<IBatchPartTimeImportExtendService> pluginProxy = PluginProxy.create(new BatchPartTimeImportExtendServiceImpl(), IBatchPartTimeImportExtendService.class, "kd.sdk.hr.hdm.business.parttime.IBatchPartTimeImportExtendService", null);
        pluginProxy.callReplaceIfPresent(service -> {
            service.extendPartTimeEntryImport(args);
            // The proxy call needs a return value; this one is ignored.
            return "";
        });
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();

        // Import needs the head organization because BatchParttimeEdit later copies it onto every
        // entry before validating, so importing without it is cancelled with an error.
        if ("importentry".equals(operateKey) && this.getModel().getValue("org") == null) {
            this.getView() .showErrorNotification(ResManager.loadKDString("请先录入人事管理组织，再引入人员", "BatchPartTimeEntryImportEdit_1",
                    "hr-hdm-formplugin"));
            args.setCancel(true);
            return;
        }
    }

    @Override
    public void beforeImportEntry(BeforeImportEntryEventArgs e) {
        super.beforeImportEntry(e);
        // The event source maps entry keys to parsed rows; only the rows under entryentity are
        // processed here.
        Map<String, List<ImportEntryData>> data = (Map) e.getSource();
        List<ImportEntryData> importEntryDataList = data.get("entryentity");

        // The switch is compared as text with "true", so any other result leaves every imported
        // row untouched.
        String leaveCredentials = SihcConfigUtil.enableSihc().toString();
        if (!Boolean.TRUE.toString().equals(leaveCredentials)) {
            return;
        }
        for (ImportEntryData importEntryData : importEntryDataList) {
            JSONObject importEntryJson = importEntryData.getData();
            String appDispatchNum = importEntryJson.getString("appdispatchnum");
            // Rows without a dispatch number have nothing to link and stay as imported.
            if (HRStringUtils.isBlank(appDispatchNum)) {
                continue;
            }
            // 兼职员工Id
            Long employeeId = importEntryJson.getJSONObject("primaryemployee").getLong("id");
            DynamicObject appointRemoveRelObj = ITransferBillApplicationService.getInstance().getAppointRemoveRelObj(appDispatchNum, employeeId);
            // When no relation record matches this number and employee, appremoverel stays unset
            // on the row.
            if (HRObjectUtils.isEmpty(appointRemoveRelObj)) {
                continue;
            }
            // The field is written as an id reference, e.g. {"importprop":"id","id":1001}, so the
            // import matches the relation record by its primary key.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("importprop", "id");
            jsonObject.put("id", appointRemoveRelObj.getLong("id"));
            importEntryJson.put("appremoverel", jsonObject);
        }
    }


}
