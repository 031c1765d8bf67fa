/*
 * Shared list behaviour for the probation-person pages. It fixes the avatar and name columns,
 * opens the person's probation view in a new tab on a hyperlink click, and renames the list entity
 * after the page caption. After a successful regask, regexam or regapply operation it starts the
 * matching follow-up. Ask and exam open a modal whose close callback, keyed by form id, reports
 * success and refreshes the list. The batch-confirm callback opens a batch bill when several
 * records succeed and starts a single apply when one does.
 */
package kd.hr.hdm.formplugin.reg.web.workbench.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.business.domain.service.hrpi.IHRPIService;
import kd.hr.hdm.business.domain.service.hspm.IHSPMService;
import kd.hr.hdm.business.repository.RegProcessRepository;
import kd.hr.hdm.common.reg.util.RegCommonUtil;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.hr.hdm.formplugin.reg.web.applybill.RegularBaseUtils;

/**
 * <p>
 * 试用期人员管理-公共页面操作插件
 * </p>
 */
public class ProbationPersonCommonListPlugin extends AbstractListPlugin {

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        RegCommonUtil.fixedListColumns(args.getListColumns(),
                Lists.newArrayList("person.headsculpture", "name"));
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // Cancelling stops the platform's default hyperlink handling, so only the view opened
        // below is shown.
        args.setCancel(true);
        BillList billList = (BillList) args.getHyperLinkClickEvent().getSource();

        // The focused row's primary key must be a Long. The returned map supplies both the new
        // form's custom params and the person_name used in the tab caption.
        Map<String, Object> customParams = RegularBaseUtils.getFocusRowId((Long)billList.getFocusRowPkId());
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hdm_personregview");
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        String name = (String) customParams.get("person_name");
        // The %s in the localized template is filled with the person's name taken from the map.
        String caption =
                ResManager.loadKDString("试用期信息单 - %s", "ProbationPersonCommonListPlugin_0",
                        "hr-hdm-formplugin", name);
        formShowParameter.setCaption(caption);
        formShowParameter.setCustomParams(customParams);
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // 实体重新命名
        IListView listView = (IListView) getView();
        EntityType entityType = listView.getListModel().getDataEntityType();
        // Gives the entity the caption the page was opened with, so one list entity can show under
        // different captions.
        entityType.setDisplayName(new LocaleString(getView().getFormShowParameter().getCaption()));
    }

    /**
     * For subclasses to call from their compare-type hook with the key of their status column. It
     * runs the base compare-type setup first, then removes the combo options 1040 and 1050 only
     * for that column.
     */
    protected void listRegStatusColumnCompareTypesSet(ListColumnCompareTypesSetEvent args, String filedKey) {
        super.listColumnCompareTypesSet(args);
        String listFieldKey = args.getListFieldKey();
        if(HRStringUtils.equals(listFieldKey, filedKey)) {
            List<ValueMapItem> comboItems = args.getComboItems();
            // The loop walks backwards so that removing an item doesn't shift the indices still to
            // be visited.
            for (int i = comboItems.size()-1; i >= 0; i--) {
                ValueMapItem valueMapItem = comboItems.get(i);
                String value = valueMapItem.getValue();
                if(HRStringUtils.equals(value,"1040")
                        || HRStringUtils.equals(value,"1050")) {
                    comboItems.remove(valueMapItem);
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        // Follow-ups run only when a result exists and is marked successful; any other operation
        // key does nothing.
        if (result != null && result.isSuccess()) {
            switch (operateKey) {
                case "regask":
                    // 发起转正询问
                    regAskOrExam("hdm_askperson");
                    break;
                case "regexam":
                    // 发起转正考评
                    regAskOrExam("hdm_examperson");
                    break;
                case "regapply":
                    // 发起转正申请
                    RegularBaseUtils.batchRegApply(this);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // hdm_askperson and hdm_examperson are the form ids that regAskOrExam registers as
        // callback action ids.
        switch (closedCallBackEvent.getActionId()) {
            case "hdm_askperson":
            case "hdm_examperson":
                Boolean isSuccess = (Boolean) closedCallBackEvent.getReturnData();
                // A null or false return shows no notification and doesn't refresh the list.
                if (isSuccess != null && isSuccess) {
                    getView().showSuccessNotification(
                            ResManager.loadKDString("发送成功", "ProbationPersonCommonListPlugin_1",
                                    "hr-hdm-formplugin"));
                    getView().invokeOperation("refresh");// 刷新视图
                }
                break;
            case "hdm_batchregmulconfirm":
                Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
                if(returnData == null){
                    return;
                }
                // The cast unboxes the value, so the map must hold an Integer under successNum. A
                // value of 0 ends the callback with nothing opened.
                int successNum = (int) returnData.get("successNum");
                if (successNum == 0) {
                    return;
                }
                // With more than one success, the whole return map goes to a new hdm_batchregbill
                // tab. With exactly one, the code continues to a single apply.
                if (successNum > 1) {
                    TransferPageUtil.showFormViewOfNewTable(this.getView(), "hdm_batchregbill", returnData);
                    break;
                }
                // For a single success, the file id is read from data[0].data.ermanfileMap.id.
                // Each level is cast directly, and the id must be stored as a Long.
                JSONArray data = (JSONArray) returnData.get("data");
                JSONObject jsonObject = (JSONObject) data.get(0);
                JSONObject regInfo = (JSONObject) jsonObject.get("data");
                JSONObject ermanfileMap = (JSONObject) regInfo.get("ermanfileMap");
                long id = (long) ermanfileMap.get("id");
                RegularBaseUtils.btnRegApply(this, id);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the ask or exam form for one selected probation file. It rejects multiple selections
     * and looks up the file's employee and person ids. It refuses when the employee's reg process
     * status is 1040 or 1050. Otherwise it passes person, employee, file id, superior info and
     * tutors into a modal. The modal's close callback uses formId as its action id, so
     * closedCallBack can tell ask from exam.
     */
    private void regAskOrExam(String formId) {
        IListView listView = (IListView) getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        Object[] selectedRowIds = selectedRows.getPrimaryKeyValues();
        boolean isAskPage = HRStringUtils.equals(formId, "hdm_askperson");
        // Only selections of more than one row are rejected here; the code below reads
        // selectedRowIds[0].
        if (selectedRowIds.length > 1) {
            String message = isAskPage ? ResManager.loadKDString("仅能为单个试用人员发起转正问询", "ProbationPersonCommonListPlugin_2",
                    "hr-hdm-formplugin") :
                    ResManager.loadKDString("仅能为单个试用人员发起转正考评", "ProbationPersonCommonListPlugin_3",
                            "hr-hdm-formplugin");
            getView().showErrorNotification(message);
            return;
        }
        // The selected primary key is cast to Long and used as the file id for the card lookup.
        Map<String, Object> erManFile = IHSPMService.getInstance().getCardFieldByErManFileId((Long) selectedRowIds[0]);
        Long employeeId = (Long) erManFile.get("employee_id");
        Long personId = (Long) erManFile.get("person_id");
        // 校验转正状态
        DynamicObject regProcess = RegProcessRepository.getRepository().queryByEmployeeId(employeeId, new String[]{
                "bemployee", "regstatus", "askresult",
                "examresult"});
        // An employee with no reg process record passes this check. A record is blocked only when
        // its regstatus is 1040 or 1050.
        if (!HRObjectUtils.isEmpty(regProcess)
                && Lists.newArrayList("1040", "1050").contains(regProcess.getString("regstatus"))) {
            getView().showErrorNotification(isAskPage ? ResManager.loadKDString("只可对转正状态为待转正/转正中/转正待生效的员工发起转正问询", "ProbationPersonCommonListPlugin_4",
                    "hr-hdm-formplugin") :
                    ResManager.loadKDString("只可对转正状态为待转正/转正中/转正待生效的员工发起转正考评", "ProbationPersonCommonListPlugin_5",
                            "hr-hdm-formplugin"));
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("person", personId);
        showParameter.setCustomParam("employee", employeeId);
        showParameter.setCustomParam("ermanfile", selectedRowIds[0]);
        // 查询导师信息
        List<Map<String, Object>> tutor = IHRPIService.getInstance().getTutorByEmployeeId(employeeId);
        showParameter.setCustomParam("superior", erManFile.get("superiorinfo")); // 当前领导
        showParameter.setCustomParam("tutor", tutor); // 导师
        // 设置监听
        showParameter.setCloseCallBack(new CloseCallBack(this, formId));
        showParameter.setHasRight(true);
        // 打开页面
        getView().showForm(showParameter);
    }
}
