/*
 * Runs the list's terminate-workflow button as a validate-then-confirm flow. Before the operation
 * runs, it requires a selection, loads the selected bills and batch-validates them through the
 * bill service. If every bill fails, it shows a message per failing status and cancels. If none
 * fail, it opens the confirm dialog with all ids and cancels. In the mixed case the operation
 * proceeds with the failures attached. An option flagged "confirmCallback" = "1" instead reopens
 * the confirm dialog with the stored "successPkIds". When that dialog closes with the same action
 * id, closedCallBack refreshes the list and reports success or failure.
 */
package kd.hr.hdm.formplugin.reg.web.applybill;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.hr.hdm.business.reg.domain.repository.bill.HDMRegBaseBillRepository;
import kd.hr.hdm.business.reg.domain.service.bill.IRegBillService;

/**
 * @Description 转正单列表终止流程插件
 */
public class TerminateWorkFlowListPlugin extends HRCoreBaseBillList {
    private static final Log LOGGER = LogFactory.getLog(TerminateWorkFlowListPlugin.class);
    private static final String DONOTHING_TERMINATE = "donothing_terminate";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey){
            case DONOTHING_TERMINATE: //列表“终止流程”按钮
                //是否选择单据
                if(getSelectedRows().size() == 0){
                    getView().showErrorNotification(ResManager.loadKDString("请先选择需要终止流程的单据！", "RegularApplySourceList_12", "hr-hdm-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }

                OperateOption option = operate.getOption();

                //弹出确认框后回调
                if (option.containsVariable("confirmCallback") && "1".equals(option.getVariableValue("confirmCallback"))) {
                    //执行成功数据变量存在
                    if (option.containsVariable("successPkIds")) {
                        // The ids come back as JSON in the operation option and are turned into a
                        // list before the confirm dialog is shown again.
                        List<Long> successPkIds = SerializationUtils.fromJsonString(option.getVariableValue("successPkIds"), List.class);
                        RegPageUtils.showTerminateConfirm(this, DONOTHING_TERMINATE, successPkIds);
                    }
                    // The callback pass always cancels the operation itself, even when no
                    // "successPkIds" variable is present.
                    args.setCancel(true);
                    return;
                }

                DynamicObject[] regBills = getBills();
                //终止流程批量校验
                Map<String, List<Long>> failMap = IRegBillService.getInstance().terminateBatchValidate(regBills);
                // Counts failing bills across all statuses. For example, with three bills selected
                // and failMap {A:[1], B:[2,3]}, the sum is 1 + 2 = 3, which equals the selection
                // size, so nothing is terminated.
                int sum = failMap.entrySet().stream().map(Map.Entry::getValue).mapToInt(List::size).sum();
                //全部校验不通过时只给出提示，不进行终止流程操作
                if (sum == regBills.length) {
                    //单据状态
                    failMap.keySet().forEach(regStatus -> RegPageUtils.showTerminateMsg(this.getView(), regStatus));
                    args.setCancel(true);
                    break;
                }

                // An empty failMap means every bill passed. For example, selected ids [5, 7] go
                // straight to the confirm dialog, and the operation is cancelled here because the
                // dialog drives the rest.
                if (failMap.isEmpty()) {
                    List<Long> successPkIds = Arrays.stream(regBills).map(dy -> (Long) dy.getPkValue()).collect(Collectors.toList());
                    RegPageUtils.showTerminateConfirm(this, DONOTHING_TERMINATE, successPkIds);
                    args.setCancel(true);
                    break;
                }
                // Mixed case: the operation is not cancelled, and the failing ids grouped by
                // status travel with it as JSON in the "fails" option variable.
                operate.getOption().setVariableValue("fails", SerializationUtils.toJsonString(failMap));
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (StringUtils.equals(closedCallBackEvent.getActionId(), DONOTHING_TERMINATE)) {
            Object returnData = closedCallBackEvent.getReturnData();
            // An empty return value, such as a dialog closed without a result, causes no refresh
            // and no message.
            if (HRObjectUtils.isEmpty(returnData)) {
                return;
            }
            Map<String, String> returnMap = (Map<String, String>) returnData;
            // Only a close with source "btnok" refreshes the list. The "result" value then chooses
            // the notification: "success" shows the success message, and any other value shows the
            // failure message.
            if ("btnok".equals(returnMap.get("source"))) {
                getView().invokeOperation("refresh");
                if ("success".equals(returnMap.get("result"))) {
                    getView().showSuccessNotification(ResManager.loadKDString("终止转正流程成功。", "RegularApplySourceList_13", "hr-hdm-formplugin", new Object[0]));
                } else {
                    getView().showErrorNotification(ResManager.loadKDString("终止转正流程失败。", "RegTermPlugin_2", "hr-hdm-formplugin", new Object[0]));
                }
            }
        }
    }

    /**
     * Loads the selected rows by primary key with the fields that terminateBatchValidate and the
     * later steps receive.
     */
    private DynamicObject[] getBills() {
        Object[] primaryKeyValues = this.getSelectedRows().getPrimaryKeyValues();
        String selectProperties = "billstatus,person,org,billno,ermanfile,probation,affaction,probationunit,probationex,probationunitex,auditstatus," +
                "regbilltype,billstatus,regstatus,entrydate,effectdate,ismobile,bemployee,regcategory," +
                "termreason,termdate,termuser,modifytime,preactualdate,postponeprobation,regcomment";
        return HDMRegBaseBillRepository.getInstance().query(selectProperties, new QFilter[]{new QFilter("id", "in", primaryKeyValues)});
    }
}
