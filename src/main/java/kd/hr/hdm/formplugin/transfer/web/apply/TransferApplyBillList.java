/*
 * Customises the transfer application list: it limits which bills are shown, guards the
 * termination action and drives a two-pass submit-effect flow. setFilter appends an originator and
 * status condition to the list query. For donothing_submiteffect, beforeDoOperation always cancels
 * the form operation and calls executeSubmitEffect, which loads the selected bill and validates it
 * for the current menu flag. Depending on the result it shows errors, opens the hdm_tipsconfirm
 * dialog, or invokes submiteffect_list directly. When that dialog returns op_confirm,
 * closedCallBack re-invokes the action with isValidateTips=false so the second pass skips the
 * dialog.
 */
package kd.hr.hdm.formplugin.transfer.web.apply;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.common.parttime.entity.ValidateContext;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;
import kd.hr.hdm.common.transfer.enums.TransferOriginatorEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.transfer.util.TransferPageHelperUtil;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

public class TransferApplyBillList extends HRCoreBaseBillList {

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // 发起方为APPLY，或发起方为MY且单据状态不为A、G
        QFilter originatorFilter = new QFilter("originator", "=", TransferOriginatorEnum.APPLY.getOriginator());
        QFilter originatorMyFilter = new QFilter("originator", "=", TransferOriginatorEnum.MY.getOriginator())
                .and(new QFilter("billstatus", "not in", new String[]{"A", "G"}));
        // Added to the event's existing filters, so this OR condition narrows the list alongside
        // whatever the base class contributed.
        event.getQFilters().add(originatorFilter.or(originatorMyFilter));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        IListView listview = (IListView) getView();
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();
        // 终止调动校验
        if (HRStringUtils.equals(operateKey, "donothing_termination")) {
            // Only more than one row is rejected here. With no rows selected the query below finds
            // nothing and the not-found message is shown instead.
            if (selectedRows.size() > 1) {
                getView().showErrorNotification(ResManager.loadKDString("一次只能操作一条数据。", "TransferApplyBillList_1", "hr-hdm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            QFilter qFilter = new QFilter("id","in",selectedRows.getPrimaryKeyValues());
            // Reloads the bill so the status check uses stored values rather than what the list
            // row displayed.
            DynamicObject[] query = ITransferBillService.getInstance().query("originator,transferstatus,transfereffectstatus", qFilter.toArray());
            if (query.length == 0) {
                getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "TransferApplyBillList_3", "hr-hdm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            DynamicObject dataEntity = query[0];
            String transferStatus = dataEntity.getString("transferstatus");
            String transferEffectStatus = dataEntity.getString("transfereffectstatus");
            // Passes when transferstatus is 1, or when it is 4 and transfereffectstatus is not 1.
            // For example, status 4 with effect status 1 is rejected, status 4 with effect status
            // 2 passes, and status 1 passes whatever the effect status is.
            if (!HRStringUtils.equals(transferStatus,"1")
                    && (!HRStringUtils.equals(transferStatus,"4") ||HRStringUtils.equals(transferEffectStatus,"1"))) {
                getView().showErrorNotification(ResManager.loadKDString("只可终止调动状态=调动中/待生效且同步结果≠同步中的单据。", "TransferApplyBillList_2", "hr-hdm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
        }
        // Always cancelled, because executeSubmitEffect performs the work itself; its boolean
        // result is not used here.
        if (HRStringUtils.equals(operateKey, "donothing_submiteffect")){
            executeSubmitEffect(operate, selectedRows);
            args.setCancel(true);
            return;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        switch(closedCallBackEvent.getActionId()){
            case "closeCallBackSubmitEffect":
                // Expects the tips dialog to return a map carrying opType; only op_confirm
                // continues, so closing the dialog any other way drops the submit-effect.
                Map<String, Object> returnData = (Map<String, Object>)closedCallBackEvent.getReturnData();
                String opType = (String)returnData.get("opType");
                if("op_confirm".equals(opType)){
                    OperateOption operateOption = OperateOption.create();
                    // This option marks the second pass so executeSubmitEffect skips the tips
                    // dialog it showed on the first pass.
                    operateOption.setVariableValue("isValidateTips","false");
                    getView().invokeOperation("donothing_submiteffect",operateOption);
                }
                break;
            default:break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if(args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        switch (args.getOperateKey()) {
            // Opens the new-bill page only after the add operation itself reported success.
            case "donothing_add":
                TransferPageUtil.showNewAddPage(this.getView(),
                        "hdm_transferapply", ResManager.loadKDString("新增调动申请", "TransferApplyBillList_4", "hr-hdm-formplugin", new Object[0]));
                break;
            default:
                break;
        }
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancels the default link handling so the bill opens through TransferPageUtil with a
        // caption and the list's menuflag.
        args.setCancel(true);
        IListView listView = (IListView) getView();
        long transferBillId = (long) listView.getFocusRowPkId();
        // An empty name still yields a caption; it then ends right after the dash.
        String name = getPersonNameByBillId(transferBillId);
        String caption = ResManager.loadKDString("调动申请-%s", "TransferApplyBillList_5", "hr-hdm-formplugin", new Object[]{name});
        ListShowParameter param = (ListShowParameter)listView.getFormShowParameter();
        Map<String, Object> customParams = new HashMap<>();
        String type = (String) param.getCustomParam("menuflag");
        customParams.put("menuflag",type);
        TransferPageUtil.showPage(this.getView(), "hdm_transferapply", transferBillId, caption,customParams);
    }

    private String getPersonNameByBillId(long billId) {
        // Falls back to an empty string when the bill cannot be found or its person has no name.
        String name = "";
        DynamicObject query = ITransferBillService.getInstance().queryOne("person", billId);
        if (!ObjectUtils.isEmpty(query) && !ObjectUtils.isEmpty(query.getString("person.name"))) {
            name = query.getString("person.name");
        }
        return name;
    }
    /**
     * Returns true only when submiteffect_list was actually invoked. Error display, a not-found
     * result and opening the tips dialog all return false.
     */
    private boolean executeSubmitEffect(FormOperate operate, ListSelectedRowCollection selectedRows) {
        if (selectedRows.size() > 1) {
            getView().showErrorNotification(ResManager.loadKDString("一次只能操作一条数据。", "TransferApplyBillList_1", "hr-hdm-formplugin", new Object[0]));
            return false;
        }
        DynamicObject[] transferBills = initData();
        // Validates the loaded bills and applies the result to the menu flag. Only the first entry
        // is inspected, which matches the single-row rule above.
        List<DataDiv> dataDivs = (List)ITransferValidatorService.getInstance().batchSubmitEffectValidate(Arrays.asList(transferBills)).apply(getMenuFlag());
        if(null == dataDivs || dataDivs.size() == 0) {
            getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "TransferApplyBillList_6", "hr-hdm-formplugin", new Object[0]));
        }else{
            ValidateContext validateContext = dataDivs.get(0).getValidatorContext();
            String level = validateContext.getResultLevel();
            // Level 1 blocks the action and shows every validation message. Level 2 is a warning
            // that needs confirmation. Any other level runs the action straight away.
            if(HRStringUtils.equals("1",level)) {
                getView().showErrorNotification(validateContext.map2String());
            }else {
                // 用户确认提示后再次执行时带isValidateTips=false，跳过提示
                boolean isValidateTips = (!operate.getOption().containsVariable("isValidateTips") || !"false".equals(operate.getOption().getVariableValue("isValidateTips")));
                if(isValidateTips && HRStringUtils.equals("2", level)) {
                    Map<String, Object> params = new HashMap<>(2);
                    params.put("message", validateContext.getValidateTips());
                    // Execution pauses here. The user's answer comes back through closedCallBack
                    // under closeCallBackSubmitEffect, which starts the second pass.
                    TransferPageUtil.showModalWithCloseCallback(this, "hdm_tipsconfirm", params,
                            "closeCallBackSubmitEffect");
                }else{
                    // Reached for level 2 on the second pass, or for any level other than 1 and 2
                    // on the first.
                    executeSubmitEffect();
                    return true;
                }
            }
        }
        return false;
    }
    private void executeSubmitEffect(){
        OperationServiceImpl operationService = new OperationServiceImpl();
        ListShowParameter param = (ListShowParameter)getView().getFormShowParameter();
        String pageId = param.getBillFormId();
        // Runs submiteffect_list on the entity behind this list, for the keys of the currently
        // selected rows.
        OperationResult operationResult = operationService.localInvokeOperation("submiteffect_list",
                pageId, getSelectedRows().getPrimaryKeyValues(), OperateOption.create());
        if (operationResult.isSuccess()) {
            getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "TransferApplyBillList_0", "hr-hdm-formplugin", new Object[0]));
            getView().invokeOperation("refresh");
        } else if (!operationResult.isSuccess()) {
            List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
            String errorMsg;
            // Uses the operation's overall message when no per-item error or validation info
            // exists, and otherwise the first item's message.
            if (allErrorOrValidateInfo.isEmpty() || allErrorOrValidateInfo.size() == 0) {
                errorMsg = operationResult.getMessage();
            } else {
                errorMsg = operationResult.getAllErrorOrValidateInfo().get(0).getMessage();
            }
            getView().showErrorNotification(errorMsg);
        }
    }

    private String getMenuFlag() {
        FormShowParameter param = getView().getFormShowParameter();
        Map<String, Object> customParams = param.getCustomParams();
        String menuflag = (String)customParams.get("menuflag");
        // The menuflag custom parameter wins; TransferCommonUtil derives one from the view only
        // when the parameter is missing or empty.
        if (ObjectUtils.isEmpty(menuflag)) {
            menuflag = TransferCommonUtil.getMenuflagStr(getView());
        }
        return menuflag;
    }

    private DynamicObject[] initData(){
        ListSelectedRowCollection listSelectedData = getSelectedRows();
        Object[] primaryKeyValues = listSelectedData.getPrimaryKeyValues();
        // Loads the fields listed in TransferPageHelperUtil.QUERYFIELD for the selected ids, as
        // input to the submit-effect validation.
        return TransferBillRepository.getInstance().query(TransferPageHelperUtil.QUERYFIELD, new QFilter[]{new QFilter("id", "in", primaryKeyValues)});
    }
}
