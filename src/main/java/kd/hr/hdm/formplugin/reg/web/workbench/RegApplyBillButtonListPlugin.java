/*
 * Adds checks and confirmation steps around submitting and withdrawing probation-regularisation
 * applications from a list. beforeDoOperation loads the selected bills once and sends "unsubmit"
 * to a status check plus a confirmation, and "submit" to doBatchValidateBills. A confirmation
 * cancels the current operation. On Yes, confirmCallBack runs the same operation again with an
 * option variable set. unSubmitConfirm and showConfirm look for that variable, so the second run
 * skips the prompt and goes ahead. After a successful submit, the list is refreshed.
 */
package kd.hr.hdm.formplugin.reg.web.workbench;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hdm.business.reg.domain.service.bill.IPersonAboutService;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;
import kd.hr.hdm.business.reg.validator.RegApplyValidatorHelper;
import kd.hr.hdm.business.repository.RegApplyRepository;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.enums.ValidateRangeEnum;
import kd.hr.hdm.common.reg.enums.RegBillServiceEnum;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.formplugin.reg.web.applybill.RegPageUtils;

public class RegApplyBillButtonListPlugin extends AbstractListPlugin {

    /**
     * 日志对象
     */
    private static final Log LOGGER = LogFactory.getLog(RegApplyBillButtonListPlugin.class);

    /**
     * 转正申请 提交报错提示逻辑
     * warning 提交报错弹框
     * error 提交报错页面展示
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();

        ListSelectedRowCollection selectedRows = this.getSelectedRows();
        int selectedSize = selectedRows.size();
        // Bills keyed by id. They stay empty when nothing is selected, so the submit checks return
        // at once and the unsubmit branch never reads them.
        Map<Long, DynamicObject> regBillMap = new HashMap(selectedSize);
        List<Long> ids = new ArrayList(selectedSize);
        // 有选择项
        if(selectedSize > 0) {
            // Each primary key goes through toString and then parseLong, so a key that is not
            // numeric throws NumberFormatException here.
            ids = selectedRows.stream()
                    .map(ListSelectedRow::getPrimaryKeyValue)
                    .map(Object::toString)
                    .map(Long::parseLong)
                    .collect(Collectors.toList());
            // Only these fields are loaded. The checks below read "billstatus", "bemployee.id" and
            // "ermanfile" from them.
            regBillMap = RegApplyRepository.getRepository().queryByIds(
                    new String[]{
                            "billstatus", "person", "org", "billno",
                            "ermanfile", "probation", "affaction",
                            "probationunit", "probationex", "probationunitex",
                            "auditstatus", "regbilltype", "billstatus", "regstatus",
                            "entrydate", "effectdate", "ismobile","bemployee",
                            "regcategory", "termreason", "termdate", "termuser" ,
                            "modifytime", "preactualdate"},
                    ids
            );
        }

        // Only withdraw and submit are intercepted. Any other operation key goes through
        // unchanged.
        switch (operateKey){
            case "unsubmit":
                // 未选择相关单据
                if(selectedSize == 0){
                    String message = ResManager.loadKDString("请先选择需要撤销的单据！", "RegularApplySourceList_1", "hr-hdm-formplugin");
                    this.getView().showErrorNotification(message);
                    args.setCancel(true);
                    return;
                }
                // 仅选中一条数据
                if(selectedSize ==1){
                    // With exactly one row, its bill is found through the only parsed id.
                    DynamicObject regBill = regBillMap.get(ids.get(0));
                    String billStatus = regBill.getString("billstatus");
                    // A bill can be withdrawn only in the submitted or approving status. Any other
                    // status cancels the operation with that status's name in the message.
                    if(!RegBillStatusEnum.ALREADYSUBMIT.getCode().equals(billStatus) &&
                            !RegBillStatusEnum.APPROVING.getCode().equals(billStatus)){
                        String message = ResManager.loadKDString("只可撤销单据状态为已提交/审批中的单据，当前单据为%s，不可撤销", "RegularApplySourceList_2", "hr-hdm-formplugin", RegBillStatusEnum.getName(billStatus));
                        this.getView().showErrorNotification(message);
                        args.setCancel(true);
                        return;
                    }
                    // 选中一条数据需要允许走校验
                    unSubmitConfirm(args, operate);
                }else {
                    // 多选择的时候
                    List<DynamicObject> regBills = new ArrayList<>(regBillMap.values());
                    // 查询选中的单据状态，校验是否都是已提交或审批中的状态,是就提示走校验
                    if (allBillsAuditStatus(regBills)) {
                        // All bills may be withdrawn, so ask for confirmation. With three bills,
                        // two approving and one in another status, both helper checks return false
                        // and the final else also asks for confirmation.
                        unSubmitConfirm(args, operate);
                    } else if (allBillsAuditStatusNotEqBD(regBills)) {
                        // 全部单据都不是已提交和审批中
                        String message = ResManager.loadKDString("只可撤销单据状态为已提交/审批中的单据!", "RegularApplySourceList_4", "hr-hdm-formplugin");
                        // Reached only when no selected bill is submitted or approving. The whole
                        // withdrawal is cancelled.
                        getView().showErrorNotification(message);
                        args.setCancel(true);
                        return;
                    } else {
                        // 部分单据为已提交或审批中，同样先二次确认
                        unSubmitConfirm(args, operate);
                    }
                }
                break;
            // Submit runs the batch validation, which may cancel the operation or ask for
            // confirmation first.
            case "submit":
                // 是转正申请单的提交按钮时，进行校验
                doBatchValidateBills(operate, args, regBillMap);
                break;
            default:
                break;
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();

        // A missing or failed result leaves the list as it is.
        if (null == operationResult)
            return;

        if (!operationResult.isSuccess())
            return;

        // Only a successful submit refreshes the list. Other keys fall through with nothing to do.
        switch (args.getOperateKey()){
            case "submit":
                // 转正申请列表提交成功后刷新当前列表
                this.getView().invokeOperation("refresh");
                // Sends the refresh produced by the operation above to the view.
                this.getView().sendFormAction(this.getView());
        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);

        // 工作台调用转正申请单的 unsubmit 流程
        if(StringUtils.equals("unsubmit", messageBoxClosedEvent.getCallBackId())){
            // Only Yes runs the withdrawal again. Cancel leaves the first run cancelled.
            if(messageBoxClosedEvent.getResult() == MessageBoxResult.Yes){
                IFormView operateView = this.getView();
                OperateOption operateOption = OperateOption.create();
                // The flag is read by unSubmitConfirm. Without it, the second run would show the
                // same prompt again instead of going ahead.
                operateOption.setVariableValue("afterconfirm", "true");
                operateView.invokeOperation("unsubmit", operateOption);
            }
        }

        // For submit, the callback id equals the operation key, which is also the variable name
        // showConfirm looks for.
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if(StringUtils.equals("submit", callBackId)){
            if(messageBoxClosedEvent.getResult() == MessageBoxResult.Yes){
                IFormView operateView = this.getView();
                OperateOption operateOption = OperateOption.create();
                // 确认后设置二次操作标识
                operateOption.setVariableValue(callBackId, "true");
                // Runs submit again. beforeDoOperation repeats the validation, and showConfirm
                // then finds the flag and does not prompt.
                operateView.invokeOperation(callBackId, operateOption);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
    }

    /**
     * 撤销前二次确认
     */
    private void unSubmitConfirm(BeforeDoOperationEventArgs args, FormOperate operate) {
        // Only whether "afterconfirm" is present is checked, not its value. Absence means this is
        // the first run.
        RefObject<String> afterConfirm = new RefObject();
        if (!operate.getOption().tryGetVariableValue("afterconfirm", afterConfirm)) {
            // 添加确认
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("unsubmit", this);
            String confirmTip = ResManager.loadKDString("选中的数据撤销后流程将回到暂存，是否继续？", "RegularApplySourceList_3", "hr-hdm-formplugin");
            this.getView().showConfirm(confirmTip,
                    MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
            // 撤销先进行二次确认，确认后再次调用，再进行校验
            args.setCancel(true);
        }
    }

    /**
     * 所有单据状态为已提交或审批中
     */
    private boolean allBillsAuditStatus(List<DynamicObject> regBills) {
        // Returns false at the first bill outside the submitted and approving statuses. An empty
        // list returns true.
        for (DynamicObject regBill : regBills) {
            String billStatus = regBill.getString("billstatus");
            if (!RegBillStatusEnum.ALREADYSUBMIT.getCode().equals(billStatus) &&
                        !RegBillStatusEnum.APPROVING.getCode().equals(billStatus)) {
                return false;
            }
        }
        return true;
    }


    /**
     * 所有单据状态不等于已提交和审批中
     */
    private boolean allBillsAuditStatusNotEqBD(List<DynamicObject> regBills) {
        // The mirror of allBillsAuditStatus: it returns false at the first submitted or approving
        // bill. An empty list also returns true, but this is reached only after the first check
        // failed.
        for (DynamicObject regBill : regBills) {
            String billStatus = regBill.getString("billstatus");
            if (RegBillStatusEnum.ALREADYSUBMIT.getCode().equals(billStatus) ||
                        RegBillStatusEnum.APPROVING.getCode().equals(billStatus)) {
                return false;
            }
        }
        return true;
    }


    /**
     * 批量提交校验相关信息
     */
    private void doBatchValidateBills(FormOperate operate, BeforeDoOperationEventArgs args, Map<Long, DynamicObject> regBillMap) {
        // With no bills loaded, no checks run and submit goes ahead.
        if(regBillMap.size() == 0){
            return;
        }
        List<DynamicObject> regBills = new ArrayList(regBillMap.values());

        // The status check covers all bills together. A VALIDATE_ERROR range cancels the whole
        // submit and shows the combined message.
        DataValidate<List<DynamicObject>> listDataValidate = RegApplyValidatorHelper.validateRegApplyBillStatus(regBills);
        ValidateRangeEnum range = listDataValidate.getValidatorContext().getRange();
        if (ValidateRangeEnum.VALIDATE_ERROR == range){
            this.getView().showErrorNotification(listDataValidate.getValidatorContext().map2String());
            args.setCancel(true);
            return;
        }

        // 收集被选中的员工id，用于获取所有劳动状态
        List<Long> empIds = regBillMap.values().stream().map(temp -> temp.getLong("bemployee.id")).collect(Collectors.toList());
        // Labour status is fetched in one call for all employees, then looked up per bill by
        // employee id.
        Map<Long, DynamicObject> empIdsWithLabStatus = IPersonAboutService.getInstance().getLabStatusByEmpId(empIds);
        // 批量跨账套校验
        Map<String, Object> crossBatchMap = IPersonAboutService.getInstance().doPersonCrossValidateBatch(regBills);

        // When the batch cross-ledger call fails, its error is only logged, and the cross-ledger
        // check is skipped for every bill.
        Boolean isSuccess = (Boolean)crossBatchMap.get("success");
        Map<Long, List<Map<String, Object>>> crossListMap = null;
        if(isSuccess){
            crossListMap = (Map<Long, List<Map<String, Object>>>)crossBatchMap.get("data");
        } else {
            LOGGER.error((String)crossBatchMap.get("errorMsg"));
        }
        // An effectively final copy, so the lambda below can read it.
        Map<Long, List<Map<String, Object>>> finalCrossListMap = crossListMap;
        Map<String, List<String>> errorMap = new HashMap<>();
        // Both lists are created before any validator runs, so validators can append to them under
        // these keys.
        errorMap.put(RegBillServiceEnum.WARNING.getCode(), new ArrayList<>());
        errorMap.put(RegBillServiceEnum.ERROR.getCode(), new ArrayList<>());

        // For each bill the first four checks run in order, and they stop at the first that
        // reports a hit. The date check runs only when none hit, and its result is not used.
        regBills.forEach(bill -> {
            long empId = bill.getLong("bemployee.id");
            // 是否命中提示 ，底表人员若有未完成的暂存单则不可见待转正提醒
            boolean hitErrorMsg = IRegBillService.getInstance().doValidateBillNotInTempStorage(bill, errorMap);
            // 是否命中提示 ，申请人=申请对象
            if(!hitErrorMsg){
                hitErrorMsg = IRegBillService.getInstance().doValidateIfSelfApply(bill, errorMap);
            }
            // 劳动状态在职中才可申请 请检查该员工当前的劳动状态
            if(!hitErrorMsg){
                hitErrorMsg = IPersonAboutService.getInstance().validateLabStatus(bill, errorMap, empIdsWithLabStatus.get(empId), Boolean.TRUE);
            }
            // 是否跨账套
            Long depEmpId = bill.getDynamicObject("ermanfile").getLong("depemp_id");
            // Each bill's cross-ledger rows are looked up by the archive's "depemp_id". This is
            // only done when the batch call succeeded.
            if(!hitErrorMsg && isSuccess){
                hitErrorMsg = IPersonAboutService.getInstance()
                        .doPersonCrossValidateForBatch(bill, errorMap, finalCrossListMap.get(depEmpId));
            }
            // 是否命中提示 ，申请日期晚于实际转单日期和生效日期
            if(!hitErrorMsg){
                IRegBillService.getInstance().doValidateEffectDateAndPreActualDate(bill, errorMap);
            }
        });

        // Collected messages are acted on only when exactly one bill is selected. With several
        // bills this method ends without showing them.
        if(regBills.size() == 1){
            // A true result from showError ends the method before any warning confirmation.
            if(RegPageUtils.showError(errorMap, args, this.getView())){
                return;
            }

            this.showConfirm(operate, errorMap, args);
        }
    }

    /**
     * list页面 展示broken warning
     */
    private void showConfirm(FormOperate operate, Map<String, List<String>> errorMap, BeforeDoOperationEventArgs args) {
        RefObject<String> afterConfirmObj = new RefObject<>();
        // A second run carries a variable named after the operation key, so the confirmation is
        // skipped there.
        if(!operate.getOption().tryGetVariableValue(operate.getOperateKey(), afterConfirmObj)){
            // 添加确认
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(operate.getOperateKey(), this);
            List<String> warningList = errorMap.get(RegBillServiceEnum.WARNING.getCode());
            // With no warnings there is no prompt, and submit goes ahead.
            if(!ObjectUtils.isEmpty(warningList)){
                StringBuilder sb = new StringBuilder();
                // Each warning ends with CRLF, so each one shows on its own line in the prompt.
                warningList.forEach(temp -> sb.append(temp).append("\r\n"));
                this.getView().showConfirm(sb.toString(),
                        MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
                // Cancels this run. confirmCallBack starts it again if the user picks Yes.
                args.setCancel(true);
            }
        }
    }
}
