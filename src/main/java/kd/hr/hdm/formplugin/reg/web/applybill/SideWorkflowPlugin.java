/*
 * Adjusts a bill edit form's workflow side panel and approval record to how the form was opened.
 * After data binding, the right panel is hidden for new bills and shown otherwise. A "businessKey"
 * parameter hides the header panels and enables four fields. A task definition key hides the
 * header and locks those fields unless the bill waits for resubmission or is abandoned. After
 * "refresh" or "submit", the approval record control is bound to the bill's primary key, or to "0"
 * when there is none.
 */
package kd.hr.hdm.formplugin.reg.web.applybill;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.workflow.component.ApprovalRecord;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.reg.enums.RegBillStatusEnum;

public class SideWorkflowPlugin extends HRCoreBaseBillEdit {
    /**
     * Control keys of the right panel and the header parts, which are hidden together as one
     * group.
     */
    private static final String RIGHTMAIN_PANEL = "rightmainpanel";
    private static final String TITLEPANEL_FLEX = "titlepanelflex";
    private static final String PANEL_HEAD = "panelhead";
    private static final String HEAD_IMAGEAP = "imageap";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setWorkflowVisible();
    }

    /**
     * The three checks run in order and later ones override earlier ones. For example, a saved
     * bill opened from a workflow task in a submitted state first gets the right panel shown by
     * the status check, then hidden again by the task check.
     */
    private void setWorkflowVisible() {
        getView().setVisible(Boolean.FALSE, RIGHTMAIN_PANEL);
        OperationStatus status = getView().getFormShowParameter().getStatus();
        if(!OperationStatus.ADDNEW.equals(status)){
            getView().setVisible(Boolean.TRUE, RIGHTMAIN_PANEL);
        }
        // A missing or empty business key leaves the visibility set by the status check untouched.
        String bizKey = (String) getView().getFormShowParameter().getCustomParam("businessKey");
        if(!HRStringUtils.isEmpty(bizKey)){
            getView().setVisible(Boolean.FALSE,RIGHTMAIN_PANEL,TITLEPANEL_FLEX,PANEL_HEAD,HEAD_IMAGEAP);
            getView().setEnable(Boolean.TRUE, new String[]{"person", "effectdate", "regcategory", "comment"});
        }
        // The task key is accepted in either spelling, "taskdefinitionkey" or "taskDefinitionKey";
        // a null or empty parameter map skips this block entirely.
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        if(null!= customParams
                && !customParams.isEmpty()
                && (null != customParams.get("taskdefinitionkey") || null != customParams.get("taskDefinitionKey"))){
            String billStatus = getModel().getDataEntity().getString("billstatus");
            // Only bills in the wait-resubmit or abandoned state stay editable when opened from a
            // task; every other status hides the header and disables person, effect date, category
            // and comment.
            if(!RegBillStatusEnum.WAITRESUBMIT.getCode().equals(billStatus) && !RegBillStatusEnum.ABANDONED.getCode().equals(billStatus)){
                getView().setVisible(Boolean.FALSE,RIGHTMAIN_PANEL,TITLEPANEL_FLEX,PANEL_HEAD,HEAD_IMAGEAP);
                getView().setEnable(Boolean.FALSE, new String[]{"person", "effectdate", "regcategory", "comment"});
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String operateKey = e.getOperateKey();
        switch (operateKey) {
            case "refresh":
                refreshWFRecord();
                break;
            case "submit":
                ApprovalRecord approvalRecord = (ApprovalRecord) getControl("approvalrecordap");
                if (null != approvalRecord) {
                    // After submit the record is bound to the bill id, or to "0" when it has none.
                    approvalRecord.setBusinessKey(HRStringUtils.isEmpty(getId()) ? "0" : getId());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebinds the approval record control to the bill's current primary key, or to "0" for an
     * unsaved bill. It does nothing when the form has no "approvalrecordap" control.
     */
    private void refreshWFRecord() {
        String id = getId();
        ApprovalRecord approvalRecord = (ApprovalRecord) getControl("approvalrecordap");
        if (null != approvalRecord) {
            approvalRecord.setBusinessKey(HRStringUtils.isEmpty(id) ? "0" : id);
        }
    }
    /**
     * Returns "" when the bill has no primary key, so callers can map an unsaved bill to "0". This
     * relies on the form being opened with a BillShowParameter.
     */
    private String getId() {
        BillShowParameter param = (BillShowParameter)getView().getFormShowParameter();
        Object id = param.getPkId();
        if( null == id ){
            return "";
        }
        return param.getPkId().toString();
    }

}
