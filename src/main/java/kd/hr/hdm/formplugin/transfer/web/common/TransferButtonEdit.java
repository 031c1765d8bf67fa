/*
 * Shows and hides the toolbar buttons of a transfer bill form after its data is bound, and again
 * after an operation moves the form from edit to view. Each pass first hides every key in the full
 * button list, then shows one list. That list is chosen by the bill's originator field, the status
 * field that matches the form id, whether the form is open in view mode, and whether the current
 * user counts as the initiator according to the menu flag. For some statuses the flow chart button
 * is then hidden again when the bill has no workflow.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.enums.TransferOriginatorEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

/**
 * HDM-兼职调岗功能 - 通用调岗单按钮显示插件
 *
 */
public class TransferButtonEdit extends HRCoreBaseBillEdit {


    private static final List<String> BUTTON_LIST_ADDNEW = Arrays.asList("bar_save", "donothing_close");
    private static final List<String> BUTTON_LIST_SAVE = Arrays.asList("bar_modify", "bar_submit", "bar_submiteffect", "donothing_close");

    private static final List<String> BUTTON_LIST_TOBE_SUBMIT_EDIT = Arrays.asList("bar_save", "bar_submit", "donothing_close");
    private static final List<String> BUTTON_LIST_TOBE_SUBMIT = Arrays.asList("bar_modify", "bar_submit", "donothing_close");

    //调岗状态为提交发起方撤回
    private static final List<String> BUTTON_LIST_SUBMIT_INITIATIVE = Arrays.asList("bar_unsubmit", "bar_termination", "bar_viewflowchart", "donothing_close");
    //调岗状态为提交被动方撤回
    private static final List<String> BUTTON_LIST_IN_SUBMIT_PASSIVE = Arrays.asList("bar_termination", "bar_viewflowchart", "donothing_close");

    private static final List<String> BUTTON_LIST_AUDIED_TO_EFFECT = Arrays.asList("bar_termination", "bar_viewflowchart", "donothing_close", "bar_confirm");
    private static final List<String> BUTTON_LIST_AUDIED = Arrays.asList("bar_termination", "bar_viewflowchart", "donothing_close");

    private static final List<String> BUTTON_LIST_AUDITING_INITIATIVE = Arrays.asList("bar_termination", "bar_viewflowchart", "donothing_close", "bar_unsubmit");
    private static final List<String> BUTTON_LIST_AUDITING_PASSIVE = Arrays.asList("bar_termination", "bar_viewflowchart", "donothing_close");
    private static final List<String> BUTTON_LIST_FINISH = Arrays.asList("bar_viewflowchart", "donothing_close");
    /**
     * Every key that any other list can show must also be in this list: a pass hides only these
     * keys, so a key missing here would stay visible from an earlier pass.
     */
    private static final List<String> BUTTON_LIST_ALL = Arrays.asList("bar_modify", "bar_save", "bar_submit", "bar_submiteffect", "bar_unsubmit", "donothing_close", "bar_termination", "bar_viewflowchart", "bar_confirm");

    private static final List<String> BUTTON_LIST_MY = Arrays.asList("bar_viewflowchart", "donothing_close");

    public TransferButtonEdit() {
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        //根据单据状态，显示和隐藏按钮
        setButtonVisible();
    }

    private void setButtonVisible() {
        // Hiding everything first lets the lists below be applied again after an operation without
        // leftovers, so the visible set is exactly the one list shown next.
        setAllButtonInvisible(BUTTON_LIST_ALL);
        //我发起的人事异动单按钮设置
        if (HRStringUtils.equals(TransferOriginatorEnum.MY.getOriginator(),
                (String) getModel().getValue("originator"))) {
            setAllButtonVisible(BUTTON_LIST_MY);
        } else {
            //等待我审核的人事异动单按钮设置
            transferAuditStatusHandle();
        }
    }

    private void transferAuditStatusHandle() {
        final String transferAuditStatus = getTransferAuditStatus();
        // Status codes without a case, including the "LD" default for unknown form ids, fall to
        // default and leave every button hidden.
        switch (transferAuditStatus) {
            case "A":
                setTransferAuditSaveButtonVisibility();
                break;
            case "B":
                setTransferAuditSubmitButtonVisibility();
                break;
            case "D":
                setTransferAuditAuditingButtonVisibility();
                break;
            case "E":
                setTransferAuditRejectButtonVisibility();
                break;
            // Abandoned bills get the finish list, and the flow chart button is then removed when
            // no workflow exists.
            case "F":

                setTransferAuditAbandonVisibility();
                setViewFlowChart();
                break;
            case "C":
                //如果是已审核状态，出现确认生效按钮。
                setTransferAuditAuditedButtonVisibility();
                break;
            case "G":
                setTransferAuditToResubmitButtonVisibility();
                break;
            default:
                break;
        }
    }

    private void setTransferAuditAuditedButtonVisibility() {
        //（待生效）单据才能确定生效
        final String transferStatus = (String) getModel().getValue("transferstatus");
        // For example, an audited bill with transferstatus "4" also gets the confirm button, "1"
        // keeps termination without confirm, and any other value leaves only the flow chart and
        // close buttons.
        if ("4".equals(transferStatus)) {
            setAllButtonVisible(BUTTON_LIST_AUDIED_TO_EFFECT);
        } else if ("1".equals(transferStatus)) {
            setAllButtonVisible(BUTTON_LIST_AUDIED);
        } else {
            setAllButtonVisible(BUTTON_LIST_FINISH);
        }
        setViewFlowChart();
    }

    /**
     * 流程未配置不能查看流程图
     */
    private void setViewFlowChart() {
        // The field must hold a Boolean, because the cast is unboxed. This check runs after a list
        // has been shown, so it overrides that list's flow chart key.
        final boolean isExistWorkFlow = (Boolean) getModel().getValue("isexistsworkflow");
        if (!isExistWorkFlow) {
            getView().setVisible(false, "bar_viewflowchart");
        }

    }

    private void setTransferAuditAbandonVisibility() {
        setAllButtonVisible(BUTTON_LIST_FINISH);
    }

    private void setTransferAuditRejectButtonVisibility() {
        setAllButtonVisible(BUTTON_LIST_FINISH);
    }

    private void setTransferAuditAuditingButtonVisibility() {
        // The initiator may also withdraw a bill under audit, so the initiative list adds unsubmit
        // to the passive list.
        if (isOriginator()) {
            setAllButtonVisible(BUTTON_LIST_AUDITING_INITIATIVE);
        } else {
            setAllButtonVisible(BUTTON_LIST_AUDITING_PASSIVE);
        }
    }

    private void setTransferAuditToResubmitButtonVisibility() {
        final FormShowParameter formShowParameter = getView().getFormShowParameter();
        OperationStatus operationStatus = formShowParameter.getStatus();
        //如果是查看态显示编辑、提交按钮
        if (OperationStatus.VIEW == operationStatus) {
            setAllButtonVisible(BUTTON_LIST_TOBE_SUBMIT);
        } else {
            setAllButtonVisible(BUTTON_LIST_TOBE_SUBMIT_EDIT);
        }
    }

    private void setTransferAuditSubmitButtonVisibility() {
        if (isOriginator()) {
            setAllButtonVisible(BUTTON_LIST_SUBMIT_INITIATIVE);
        } else {
            setAllButtonVisible(BUTTON_LIST_IN_SUBMIT_PASSIVE);
        }
    }

    private void setTransferAuditSaveButtonVisibility() {
        final FormShowParameter formShowParameter = getView().getFormShowParameter();
        OperationStatus operationStatus = formShowParameter.getStatus();
        //如果是查看态显示编辑、保存、提交按钮
        if (OperationStatus.VIEW == operationStatus) {
            setAllButtonVisible(BUTTON_LIST_SAVE);
        } else {
            setAllButtonVisible(BUTTON_LIST_ADDNEW);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs event) {
        super.afterDoOperation(event);
        final String operateKey = event.getOperateKey();
        // 单据关闭时，不处理
        if ("close".equals(operateKey)) {
            return;
        }
        final OperationResult operationResult = event.getOperationResult();
        //如果提交、保存调岗单成功并且是修改态切换为查看态，则需要重新刷新按钮界面以便按钮隐藏
        if (null != operationResult && operationResult.isSuccess() && TransferCommonUtil.isModifyToView(operateKey)) {
            setButtonVisible();
        }
    }


    private boolean isOriginator() {
        final FormShowParameter param = this.getView().getFormShowParameter();
        Map<String, Object> customParams = param.getCustomParams();
        // The menu flag comes from the page's custom params first and is derived from the view
        // only when that param is empty.
        String menuflag = (String) customParams.get("menuflag");
        if (ObjectUtils.isEmpty(menuflag)) {
            menuflag = TransferCommonUtil.getMenuflagStr(this.getView());
        }
        String originator = (String) this.getModel().getValue("originator");
        return TransferCommonUtil.isOrginator(menuflag, originator);
    }

    /**
     * 获取调岗调入（出）状态
     *
     * @return 调岗单调入（出）状态
     */
    protected String getTransferAuditStatus() {
        final FormShowParameter param = this.getView().getFormShowParameter();
        final String formId = param.getFormId();

        // Forms other than the three known bill forms keep this value, which matches no case in
        // transferAuditStatusHandle.
        String transferAuditStatus = "LD";

        if ("hdm_transferinbill".equals(formId)) {
            transferAuditStatus = (String) getModel().getValue("transferinstatus");
        } else if ("hdm_transferoutbill".equals(formId)) {
            transferAuditStatus = (String) getModel().getValue("transferoutstatus");
        } else if ("hdm_transferapply".equals(formId)) {
            transferAuditStatus = (String) getModel().getValue("billstatus");
        }
        return transferAuditStatus;
    }

    private void setAllButtonInvisible(final List<String> buttonList) {
        buttonList.stream().forEach(button -> getView().setVisible(false, button));
    }

    private void setAllButtonVisible(final List<String> buttonList) {
        buttonList.stream().forEach(button -> getView().setVisible(true, button));
    }

}
