/*
 * Edit-page plugin for a batch transfer bill whose grid "entryentity" holds one transfer per row,
 * with each row edited in the modal child form "hdm_transferbatchentry". The insert item opens
 * that form to add a person, and the "ermanfilenumber" hyperlink opens it for an existing row.
 * Both paths pass header values as the "entryparam" custom parameter and register the same close
 * action id. closedCallBack then copies the returned bill into the chosen row, field by field
 * through DYNAMICOBJECT_COVERT_FIELDLIST, or deletes the row when no person file comes back. The
 * hyperlink and close paths also hand their data to an IBatchTransferExtendService extension
 * point.
 */
package kd.hr.hdm.formplugin.transfer.web.batch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.transfer.repository.BatchTransferBillRepository;
import kd.hr.hdm.business.domain.transfer.repository.PermissionRepository;
import kd.hr.hdm.business.domain.transfer.service.impl.BatchTransferExtendServiceImpl;
import kd.sdk.hr.hdm.business.transfer.IBatchTransferExtendService;

/**
 * desc: 批量调动新增/调动人员 单据编辑页面
 */
public class TransferEntryUpdateEdit extends HRCoreBaseBillEdit implements RowClickEventListener, HyperLinkClickListener {

    private static final Log Logger = LogFactory.getLog(TransferEntryUpdateEdit.class);
    /**
     * Field keys shared by an entry row and the child form's bill, used to copy values in both
     * directions. It has 76 entries, and several keys (ermanfile, bcompany, borg, bposition and
     * others) appear twice. A repeated key is just set again with the same value, so a duplicate
     * changes nothing.
     */
    public static final List<String> DYNAMICOBJECT_COVERT_FIELDLIST = new ArrayList<>();

    static {
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ermanfile");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("affaction");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("transclassify");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("transferreason");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("plandate");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("transferdate");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("realitydate");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("transferoutlastdate");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bcompany");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("borg");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bmanagescope");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bpostpattern");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bposition");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bstposition");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bjob");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bsuperior");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("borgleader");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bbaselocation");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("acompany");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("arealitycompany");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("aorg");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("arealityorg");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("amanagescope");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("postpattern");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("aposition");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("arealityposition");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("astposition");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("arealitystposition");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ajob");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("arealityjob");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("arealitysuperior");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("arealityorgleader");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("abaselocation");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bjoborg");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bevaluationjob");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bjobgradescm");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bjobgrade");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bjoblevelscm");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bjoblevel");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ajoborg");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("aevaluationjob");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ajobgradescm");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ajobgrade");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ajoblevelscm");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ajoblevel");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ajobscm");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ajobseq");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ajobfamily");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ajobclass");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("person");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bemployee");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bmanagescope");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bcmp");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bdepemp");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("personfield");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ermanfile");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bhrbu");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bempgroup");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("baffiliateorg");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bcountry");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("postype");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("posstatus");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bcompany");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("borg");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bposition");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bpostpattern");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bstposition");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bbaselocation");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("laborreltype");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("laborrelstatus");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("transfertype");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("aaffiliateorg");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("ajobclasstext");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("bjobclasstext");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("appdispatchnum");
        DYNAMICOBJECT_COVERT_FIELDLIST.add("appremoverel");
    }

    private static final String INSERTENTRY = "insertentry";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Toolbar and insert-item listeners route clicks to beforeItemClick, where only
        // INSERTENTRY is handled.
        this.addItemClickListeners("advcontoolbarap");
        this.addItemClickListeners(new String[] { INSERTENTRY });
        this.addClickListeners("advcontoolbarap");
        // Registering on the entry grid is what makes hyperLinkClick fire for cells in
        // entryentity.
        EntryGrid entryGrid = this.getControl("entryentity");
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();

        if (itemKey.equals(INSERTENTRY)) {
            IDataModel model = this.getModel();
            // A person cannot be added until the header organization is chosen, because that
            // organization is passed to the child form. Cancelling the event stops the click from
            // going any further.
            if (model.getValue("org") == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("请先录入人事管理组织，再添加人员", "TransferEntryUpdateEdit_1", "hr-hdm-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            // 打开子页面
            BillShowParameter formShowParameter = new BillShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setFormId("hdm_transferbatchentry");
            // The action id INSERTENTRY is how closedCallBack recognises this form's result.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, INSERTENTRY));
            // 设置弹窗标题
            formShowParameter.setCaption(ResManager.loadKDString("批量调动-新增调动人员", "TransferEntryUpdateEdit_0", "hr-hdm-formplugin", new Object[0]));
            /**
             * 将相同字段通过参数传递
             */
            Map<String, Object> param = new HashMap<>(16);
            // 传递组织
            param.put("org", model.getValue("org"));
            // 传递创建人，创建时间,修改人,修改时间
            param.put("creator", model.getValue("creator"));
            param.put("createtime", model.getValue("createtime"));
            param.put("modifier", model.getValue("modifier"));
            param.put("modifytime", model.getValue("modifytime"));
            // 传递调动单编号
            param.put("ebillno", CodeRuleServiceHelper.getNumbers("hdm_transferbatchentry",
                    Collections.singletonList(BatchTransferBillRepository.getServiceHelper().generateEmptyDynamicObject())).get(0));
            // 标识为新增调动人员
            param.put("isAdd", "1");
            // The child form reads these values under the "entryparam" key, and "menuflag" marks
            // it as opened from the batch page.
            formShowParameter.setCustomParam("entryparam", param);
            formShowParameter.setCustomParam("menuflag", "batch");
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        // 获取传递参数的标识
        String actionId = closedCallBackEvent.getActionId();
        // Hyperlink-opened forms use the same action id, so results from both entry points arrive
        // here.
        if (actionId.equals(INSERTENTRY)) {
            DynamicObjectCollection entryentity = model.getEntryEntity("entryentity");
            // The cast assumes the child form returns a Map keyed by "row", "update" and "data".
            Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            // 无新增人员权限时新增行已移除（EntryCommonEdit），新增页的返回不动其余各行
            if ("-1".equals(returnData.get("row"))
                    && !PermissionRepository.getInstance().checkOperatePermission("hdm_transferbatchentry", "QXX0002")) {
                return;
            }
            // update 为 0 时删除末行，为 1 时不做处理
            String update = (String) returnData.get("update");
            // The last row is removed whichever row opened the form.
            if (update != null && update.equals("0")) {
                model.deleteEntryRow("entryentity", entryentity.size() - 1);
                return;
            } else if (update != null && update.equals("1")) {
                return;
            }
            String rowString = (String) returnData.get("row");
            // Integer.valueOf throws if "row" is missing or not numeric, so the child form must
            // always return it when no update flag is set.
            Integer row = Integer.valueOf(rowString);
            DynamicObject entryTransferBill = (DynamicObject) returnData.get("data");
            // 当row为-1，表示为新增条目
            row = row.equals(-1) ? entryentity.size() - 1 : row;
            // 获取该行的动态对象，并为其填写对应的值
            DynamicObject dynamicObject = entryentity.get(row);
            // With no returned bill, a row that never received a person file is discarded, while a
            // row that already has one keeps its values.
            if (entryTransferBill == null) {
                Object ermanfile = dynamicObject.get("ermanfile");
                if (ermanfile == null) {
                    model.deleteEntryRow("entryentity", row);
                }
                view.updateView("entryentity");
                return;
            }
            // A returned bill without a person file deletes the row, even if the row had a person
            // before.
            if (entryTransferBill.get("ermanfile") == null) {
                model.deleteEntryRow("entryentity", row);
                view.updateView("entryentity");
                return;
            }
            // The row takes every listed value from the bill, including nulls, so a field the
            // child form cleared is cleared here too.
            for (String field : DYNAMICOBJECT_COVERT_FIELDLIST) {
                dynamicObject.set(field, entryTransferBill.get(field));
            }
            // 描述字段名称不同，单独设置
            dynamicObject.set("entrydescription", entryTransferBill.get("description"));
            // 设置基础信息
            dynamicObject.set("entrycreator", entryTransferBill.get("creator"));
            dynamicObject.set("entrycreatetime", entryTransferBill.get("createtime"));
            dynamicObject.set("entrymodifier", entryTransferBill.get("modifier"));
            dynamicObject.set("entrymodifytime", entryTransferBill.get("modifytime"));
            dynamicObject.set("ebillno", entryTransferBill.get("billno"));
            // The bill's organization goes into amainorg because the row's own field names differ
            // from the bill's.
            dynamicObject.set("amainorg", entryTransferBill.get("org"));
            // 调用扩展点
            PluginProxy<IBatchTransferExtendService> pluginProxy = PluginProxy
                    .create(new BatchTransferExtendServiceImpl(), IBatchTransferExtendService.class,
                            "kd.sdk.hr.hdm.business.transfer.IBatchTransferExtendService", null);
            pluginProxy.callReplaceIfPresent(service -> {
                service.extendTransferEntryCloseCallBack(returnData, model);
                return "";
            });
            // The grid is refreshed once, after all row changes, so the edits made through the
            // DynamicObject become visible.
            view.updateView("entryentity");
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        String fieldKey = hyperLinkClickEvent.getFieldName();

        // Only the person-file number column opens the child form. Clicks on other hyperlink
        // columns are ignored.
        if (fieldKey.equals("ermanfilenumber")) {
            int row = hyperLinkClickEvent.getRowIndex();
            DynamicObjectCollection entryentity = model.getEntryEntity("entryentity");
            DynamicObject dynamicObject = entryentity.get(row);
            long pkid = dynamicObject.getLong("id");
            // 获取分录的单据状态
            dynamicObject.getString("entrybillstatus");
            // 对状态进行处理
            BillShowParameter formShowParameter = new BillShowParameter();
            OperationStatus operationStatus;
            // An id of 0 means the row has not been saved, so the form opens as a new bill.
            // Otherwise it opens in view mode on that primary key.
            if (pkid == 0) {
                operationStatus = OperationStatus.ADDNEW;
            } else {
                operationStatus = OperationStatus.VIEW;
            }
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setStatus(operationStatus);
            formShowParameter.setFormId("hdm_transferbatchentry");
            if (pkid != 0) {
                formShowParameter.setPkId(pkid);
            }
            // Reusing INSERTENTRY sends this form's result through the same closedCallBack path as
            // a newly inserted person.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, INSERTENTRY));
            /**
             * 将相同字段通过参数传递
             */
            Map<String, Object> param = new HashMap<>(DYNAMICOBJECT_COVERT_FIELDLIST.size() << 1);
            for (String field : DYNAMICOBJECT_COVERT_FIELDLIST) {
                param.put(field, dynamicObject.get(field));
            }
            // 传递组织
            param.put("org", model.getValue("org"));
            // 传递创建人，创建时间,修改人,修改时间
            param.put("creator", model.getValue("creator"));
            param.put("createtime", model.getValue("createtime"));
            param.put("modifier", model.getValue("modifier"));
            param.put("modifytime", model.getValue("modifytime"));
            // 传递描述字段
            param.put("description", dynamicObject.get("entrydescription"));
            // 传入当前的行标识
            param.put("row", row);
            // 标识为更新调动空单
            param.put("update", "1");
            // 调用扩展点
            PluginProxy<IBatchTransferExtendService> pluginProxy = PluginProxy
                    .create(new BatchTransferExtendServiceImpl(), IBatchTransferExtendService.class,
                            "kd.sdk.hr.hdm.business.transfer.IBatchTransferExtendService", null);
            // Extensions can add to or change param before it is attached to the form.
            pluginProxy.callReplaceIfPresent(service -> {
                service.extendHyperLinkClick(param, hyperLinkClickEvent, model);
                return "";
            });

            formShowParameter.setCustomParam("entryparam", param);
            view.showForm(formShowParameter);
        }
    }
}
