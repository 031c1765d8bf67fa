/*
 * Edits one entry of a batch transfer bill in a child form and hands the result back to the form
 * that opened it. Before binding, it fills the model from the "entryparam" custom parameter and
 * caches the entry's row index and update state in the page cache. Clicking "baritemap" runs
 * validators first; if they pass, the entry is either saved directly (in the "wftask" app) or
 * returned to the parent. Closing without that save returns the cached row, the update state and
 * the current data instead. The "save" cache flag keeps the second return from happening.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.common.parttime.entity.ValidateContext;
import kd.hr.hdm.business.domain.transfer.service.ITransferBatchEntryService;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;
import kd.hr.hdm.business.domain.transfer.service.impl.BatchTransferExtendServiceImpl;
import kd.hr.hdm.common.transfer.util.TransferJudgementUtil;
import kd.hr.hdm.formplugin.transfer.web.batch.TransferEntryUpdateEdit;
import kd.sdk.hr.hdm.business.transfer.IBatchTransferExtendService;

public class TransferEntryDetailEdit extends HRCoreBaseBillEdit {
    /**
     * Written into "transfertype" for every new entry before any data is bound.
     */
    private static final long BATCHTRANSFER_TYPEID = 1563784896172811264L;
    // 从批量转岗单新增时默认下标为-1
    private static final String ADDDEFAULT_ROW = "-1";
    // 新增时默认更新状态为未修改状态0
    private static final String ADDDEFAULT_UPDATESTATUS = "0";
    private static final String ROW = "row";
    private static final String UPDATE = "update";

    @Override
    public void afterCreateNewData(EventObject e) {
        IDataModel model = this.getModel();
        // 是1563784896172811264类型的批量转岗单
        model.setValue("transfertype", BATCHTRANSFER_TYPEID);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IDataModel model = this.getModel();
        try {
            // With no parameter the model keeps its defaults, including the transfer type set on
            // creation.
            Map<String, Object> param = (Map<String, Object>) this.getView().getFormShowParameter().getCustomParam("entryparam");
            if (param == null)
                return;
            // org is required in every call: if it is missing, org.getLong throws, the catch at
            // the end takes the exception, and no later field is set.
            JSONObject org = (JSONObject) param.get("org");
            Long id = org.getLong("id");
            model.setValue("org", id);
            // A new entry only needs its org, bill number and the default cache values. Copying
            // fields is skipped because the parameter carries none for it.
            if ("1".equals(param.get("isAdd"))) {
                getView().getPageCache().put(ROW, ADDDEFAULT_ROW);
                getView().getPageCache().put(UPDATE, ADDDEFAULT_UPDATESTATUS);
                String ebillno = (String) param.get("ebillno");
                model.setValue("billno", ebillno);
                return;
            }
            // Each listed field is copied by shape. An object with an id sets the id, for example
            // {"id":5} sets 5. An object without an id sets its zh_CN text. Arrays are skipped and
            // left at the model default. Any other value, including null, is set as it is.
            for (String field : TransferEntryUpdateEdit.DYNAMICOBJECT_COVERT_FIELDLIST) {
                Object tempField = param.get(field);
                if (tempField instanceof JSONObject) {
                    JSONObject fieldJson = (JSONObject) tempField;
                    Long dataId = fieldJson.getLong("id");
                    if (dataId == null) {
                        Object fieldName = fieldJson.get("zh_CN");
                        model.setValue(field, fieldName);
                        continue;
                    }
                    model.setValue(field, dataId);
                } else if (tempField instanceof JSONArray) {
                    continue;
                } else {
                    model.setValue(field, param.get(field));
                }
            }
            // 缓存更新分录下标
            Integer row = (Integer) param.get(ROW);
            getView().getPageCache().put(ROW, String.valueOf(row));
            // 缓存更新状态
            String update = (String) param.get(UPDATE);
            getView().getPageCache().put(UPDATE, update);
            // 数据未缓存字段，需要手动设置
            // A multilingual description sets its zh_CN text; a plain or missing one is set as it is.
            Object description = param.get("description");
            model.setValue("description", description instanceof JSONObject ? ((JSONObject) description).get("zh_CN") : description);
            // A creator, modifier or time that the bill does not have keeps this form's default.
            JSONObject creator = (JSONObject) param.get("creator");
            if (creator != null) {
                Long creatorId = creator.getLong("id");
                model.setValue("creator", creatorId);
            }
            String createtime = (String) param.get("createtime");
            // createtime and modifytime must match this pattern exactly. A parse failure throws
            // and stops the remaining steps, including the extension call.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (createtime != null) {
                Date parse = simpleDateFormat.parse(createtime);
                model.setValue("createtime", parse);
            }
            JSONObject modifier = (JSONObject) param.get("modifier");
            if (modifier != null) {
                Long modifierId = modifier.getLong("id");
                model.setValue("modifier", modifierId);
            }
            String modifytime = (String) param.get("modifytime");
            if (modifytime != null) {
                Date parsemodifytime = simpleDateFormat.parse(modifytime);
                model.setValue("modifytime", parsemodifytime);
            }
            // Runs after all standard fields are set, so an extension's
            // extendTransferEntryBeforeBindData sees the filled model and can overwrite any field.
            // BatchTransferExtendServiceImpl is the default implementation given to the proxy.
            PluginProxy<IBatchTransferExtendService> pluginProxy = PluginProxy
                    .create(new BatchTransferExtendServiceImpl(), IBatchTransferExtendService.class,
                            "kd.sdk.hr.hdm.business.transfer.IBatchTransferExtendService", null);
            pluginProxy.callReplaceIfPresent(service -> {
                service.extendTransferEntryBeforeBindData(param, model);
                return "";
            });
        } catch (Exception ex) {

        }
    }

    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(new String[]{"baritemap"});
    }

    /**
     * Runs before itemClick for the same item. Cancelling here means itemClick never saves,
     * returns or closes.
     */
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if (itemKey.equals("baritemap")) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            // A fresh ValidateContext collects the results of all three checks below, so every
            // error is shown together in one notification.
            DataDiv dataDiv = new DataDiv(dataEntity, new ValidateContext());
            Object bemployeeId = dataEntity.get("bemployee.id");
            //员工对外信息档案存在校验
            ITransferValidatorService.getInstance().validateExteranlProfileAndChgRecord(Collections.singletonList(bemployeeId)).test(Collections.singletonList(dataDiv));
            //业务字段生效日期校验
            ITransferValidatorService.getInstance().validateBusinessFieldEffectDate(ADDDEFAULT_UPDATESTATUS, "", "hdm_transfer_org_createdate_savevalidate", "hdm_transfer_company_createdate_savevalidate").test(Collections.singletonList(dataDiv));
            //业务字段仍有效
            ITransferValidatorService.getInstance().validateBaseDataEnable(ResManager.loadKDString("保存", "", "")).test(Collections.singletonList(dataDiv));
            // Any recorded result counts as a failure. map2String turns the collected results into
            // the notification text.
            if (dataDiv.getValidatorContext().getValidateResult().size() > 0) {
                getView().showErrorNotification(dataDiv.getValidatorContext().map2String());
                evt.setCancel(true);
            }
        }
    }

    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        IFormView view = this.getView();
        String appId = view.getFormShowParameter().getAppId();
        String itemKey = evt.getItemKey();
        if (itemKey.equals("baritemap")) {
            // Inside the "wftask" app the entry is written through the batch entry service.
            // Elsewhere it is only handed to the parent form, which decides what to do with it.
            if ("wftask".equals(appId)) {
                saveWFAuditingBill();
            } else {
                // deleteEntry false tells the parent to keep the entry. The update state is not
                // included in this path.
                String row = getPageCache().get(ROW);
                getPageCache().get(UPDATE);
                Map<String, Object> cacheParam = new HashMap<>();
                cacheParam.put(ROW, row);
                cacheParam.put("deleteEntry", false);
                cacheParam.put("data", this.getModel().getDataEntity());
                // Set before the form closes, so beforeClosed sees it and does not return the data
                // a second time.
                this.getPageCache().put("save", "1");
                this.getView().returnDataToParent(cacheParam);
            }
            this.getView().close();
        }
    }

    /**
     * Updates the entry, then runs "refresh" on the parent. sendFormAction pushes that parent's
     * pending actions to the client so the refresh shows without a further request.
     */
    private void saveWFAuditingBill() {
        DynamicObject dataEntity = this.getModel().getDataEntity();

        ITransferBatchEntryService.getInstance().update(dataEntity);

        IFormView parentView = getView().getParentView();
        parentView.invokeOperation("refresh");
        getView().sendFormAction(parentView);
    }

    /**
     * The data-change check is turned off so that closing never asks about unsaved changes.
     */
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        e.setCheckDataChange(false);
        String save = getPageCache().get("save");
        // The "wftask" path does not set this flag, so after a save there the data is still
        // returned to the parent on close.
        if (save != null && save.equals("1")) {
            return;
        }
        String row = getPageCache().get(ROW);
        String update = getPageCache().get(UPDATE);
        Map<String, Object> cacheParam = new HashMap<>();
        cacheParam.put(ROW, row);
        cacheParam.put(UPDATE, update);
        cacheParam.put("data", this.getModel().getDataEntity());
        this.getView().returnDataToParent(cacheParam);
    }

    @Override
    public void afterBindData(EventObject arg) {
        super.afterBindData(arg);
        // 编辑状态下设置转岗单日期范围
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // The date range is set only in edit status. Other statuses keep the form's default
        // limits.
        if (TransferJudgementUtil.EDIT.test(status)) {
            ITransferBillService.getInstance().setTransferBillDateRange().accept(this.getView(), this.getModel(), 0);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
    }
}
