/*
 * Shows or hides the bill's toolbar buttons according to its billstatus. Each refresh first hides
 * every button in BUTTON_LIST_ALL, then shows the list for the current status. For statuses A and
 * G the list also depends on whether the form is in VIEW status. The refresh runs after data
 * binding and again after a successful operation that TransferCommonUtil.isModifyToView accepts,
 * so the toolbar follows status changes without the form being reopened.
 */
package kd.hr.hdm.formplugin.transfer.web.mytransfer;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

public class MyTransferButtonEdit extends HRCoreBaseBillEdit {
    private static final String SHOWHISTORYBILL = "showhistorybill";
    private static final String BAR_CLOSE = "bar_close";
    private static final String BAR_DEL = "bar_del";
    private static final String BAR_MODIFY = "bar_modify";
    private static final String BAR_VIEWFLOWCHART = "bar_viewflowchart";
    /**
     * Appears only in BUTTON_LIST_ALL, so this class hides it and never shows it.
     */
    public static final String BAR_TERMINATION = "bar_termination";

    private static final List<String> BUTTON_LIST_ADDNEW = Arrays.asList(
            "bar_save", "bar_submit", SHOWHISTORYBILL, BAR_CLOSE);
    private static final List<String> BUTTON_LIST_SAVE = Arrays.asList(
            BAR_MODIFY, "bar_submit", BAR_DEL, SHOWHISTORYBILL, BAR_CLOSE);
    private static final List<String> BUTTON_LIST_TOBE_RESUBMITTED = Arrays.asList(
            BAR_MODIFY, "bar_submit", BAR_VIEWFLOWCHART, SHOWHISTORYBILL, BAR_CLOSE);
    private static final List<String> BUTTON_LIST_TOBE_RESUBMITTED_TO_MODIFY = Arrays.asList(
            "bar_save", "bar_submit", BAR_CLOSE);
    private static final List<String> BUTTON_LIST_TOBE_SUBMITTED = Arrays.asList(
            "bar_unsubmit", BAR_VIEWFLOWCHART, SHOWHISTORYBILL, BAR_CLOSE);
    private static final List<String> BUTTON_LIST_AUDIT_COMMON = Arrays.asList(
            BAR_VIEWFLOWCHART, SHOWHISTORYBILL, BAR_CLOSE);
    /**
     * Every button in the status lists above is also listed here; a button missing from this list
     * would stay visible when the status changes.
     */
    private static final List<String> BUTTON_LIST_ALL = Arrays.asList(
            BAR_MODIFY, "bar_save", "bar_submit", "bar_unsubmit", BAR_DEL, BAR_CLOSE, BAR_TERMINATION, BAR_VIEWFLOWCHART, SHOWHISTORYBILL);

    @Override
    public void afterBindData(EventObject event){
        super.afterBindData(event);
        setButtonVisible();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs event) {
        super.afterDoOperation(event);
        String operateKey = event.getOperateKey();
        // Closing the form needs no toolbar refresh, so the method returns before reading the
        // result.
        if("close".equals(operateKey)){
            return;
        }
        OperationResult operationResult = event.getOperationResult();
        // A failed or missing result leaves the toolbar as it was.
        if(null != operationResult && operationResult.isSuccess()&& TransferCommonUtil.isModifyToView(operateKey)){
            setButtonVisible();
        }
    }

    private void setButtonVisible(){
        // Hiding everything first lets each status method only turn buttons on; without it,
        // buttons from the previous status would stay visible.
        setAllButtonInvisible(BUTTON_LIST_ALL);
        transferAuditStatusHandle();
    }

    private void transferAuditStatusHandle() {
        String transferAuditStatus = getTransferAuditStatus();
        // Any value without a case, including the "LD" fallback from getTransferAuditStatus,
        // leaves every button hidden.
        switch (transferAuditStatus) {
            case "A":
                setTransferAuditSaveButtonVisibility();
                break;
            case "B":
                setTransferAuditSubmitButtonVisibility();
                break;
            case "C":
                setTransferAuditAuditedButtonVisibility();
                break;
            case "D":
                setTransferAuditAuditingButtonVisibility();
                break;
            case "E":
                setTransferAuditRejectButtonVisibility();
                break;
            case "F":
                setTransferAuditAbandonVisibility();
                // Like C, status F then hides the flow chart button when no workflow exists; D and
                // E keep it visible whatever the flag.
                setViewFlowChart();
                break;
            case "G":
                setTransferAuditToResubmitButtonVisibility();
                break;
            default:
                break;
        }
    }

    private void setTransferAuditAuditedButtonVisibility() {
        setAllButtonVisible(BUTTON_LIST_AUDIT_COMMON);
        setViewFlowChart();
    }
    private void setViewFlowChart() {
        // Runs after the common list was made visible, so a false isexistsworkflow hides only the
        // flow chart button again.
        boolean isExistWorkFlow = (boolean) this.getModel().getValue("isexistsworkflow");
        if (!isExistWorkFlow) {
            this.getView().setVisible(false, BAR_VIEWFLOWCHART);
        }
    }

    private void setTransferAuditAbandonVisibility() {
        setAllButtonVisible(BUTTON_LIST_AUDIT_COMMON);
    }

    private void setTransferAuditRejectButtonVisibility() {
        setAllButtonVisible(BUTTON_LIST_AUDIT_COMMON);
    }

    private void setTransferAuditAuditingButtonVisibility() {
        setAllButtonVisible(BUTTON_LIST_AUDIT_COMMON);
    }

    private void setTransferAuditToResubmitButtonVisibility() {
        // In VIEW status G gets modify, the flow chart and history; in any other status save
        // replaces modify, and the flow chart and history stay hidden.
        OperationStatus formStatus = this.getView().getFormShowParameter().getStatus();
        if (OperationStatus.VIEW == formStatus) {
            setAllButtonVisible(BUTTON_LIST_TOBE_RESUBMITTED);
        } else {
            setAllButtonVisible(BUTTON_LIST_TOBE_RESUBMITTED_TO_MODIFY);
        }
    }

    private void setTransferAuditSubmitButtonVisibility() {
        setAllButtonVisible(BUTTON_LIST_TOBE_SUBMITTED);
    }

    private void setTransferAuditSaveButtonVisibility() {
        // Same VIEW split for status A: VIEW offers modify and delete, while any other status,
        // such as a new bill, offers save instead.
        OperationStatus formStatus = this.getView().getFormShowParameter().getStatus();
        if (OperationStatus.VIEW == formStatus) {
            setAllButtonVisible(BUTTON_LIST_SAVE);
        } else {
            setAllButtonVisible(BUTTON_LIST_ADDNEW);
        }
    }

    /**
     * 判断是否是申请人
     */
    private boolean isOriginator() {
        // Reads menuflag from the caller's custom parameters and originator from the model,
        // leaving the decision to TransferCommonUtil.isOrginator.
        FormShowParameter param = this.getView().getFormShowParameter();
        Map<String, Object> customParams = param.getCustomParams();
        String menuflag = (String) customParams.get("menuflag");
        String originator = (String) this.getModel().getValue("originator");
        return TransferCommonUtil.isOrginator(menuflag, originator);
    }

    protected String getTransferAuditStatus() {
        String formId = this.getView().getFormShowParameter().getFormId();
        // Only the hdm_mytransferbill form reads billstatus; any other form id gets "LD", which
        // hides all buttons.
        String transferAuditStatus = "LD";
        if ("hdm_mytransferbill".equals(formId)) {
            transferAuditStatus = (String) this.getModel().getValue("billstatus");
        }
        return transferAuditStatus;
    }

    private void setAllButtonInvisible(List<String> buttonList) {
        buttonList.forEach(button -> this.getView().setVisible(false, button));
    }

    private void setAllButtonVisible(List<String> buttonList) {
        buttonList.forEach(button -> this.getView().setVisible(true, button));
    }

}
