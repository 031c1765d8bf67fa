/*
 * Plugin for the detail view of one batch transfer entry. Before binding data it fills the target
 * labels from either the planned or the current transfer-in fields, depending on the originator
 * value. It also hides the transfer-in and transfer-out edit panels in view status, and lets the
 * post pattern service set which position fields are required. After a successful modify it
 * switches the form to edit status, resetting the bill status when the form was opened from a
 * workflow task, and shows the edit panels only for status A or G. After a refresh outside add-new
 * status it hides the panels.
 */
package kd.hr.hdm.formplugin.transfer.web.batch;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.transfer.service.ITransferPostPatternService;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferPostPatternServiceImpl;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

import org.apache.commons.lang3.StringUtils;

public class EntryDetailViewEdit extends HRCoreBaseBillEdit {

    @Override
    public void beforeBindData(EventObject arg) {
        super.beforeBindData(arg);
        setLabelWhenOut();
        // The show parameter is cast to BillShowParameter, so the form must be opened as a bill.
        BillOperationStatus billStatus = ((BillShowParameter) this.getView().getFormShowParameter()).getBillStatus();
        if (billStatus.equals(BillOperationStatus.VIEW)) {
            this.getView().setVisible(false, "transferineditpanel", "transferouteditpanel");
        }
        DynamicObject transferBill = this.getModel().getDataEntity();
        setPositionMustInputByPostPattern(transferBill);
    }

    private void setPositionMustInputByPostPattern(DynamicObject transferBill) {
        // The interface's instance is cast to TransferPostPatternServiceImpl, so any other
        // implementation would throw ClassCastException here.
        TransferPostPatternServiceImpl transferPostPatternService = (TransferPostPatternServiceImpl) ITransferPostPatternService.getInstance();
        transferPostPatternService.setPositionMustInputByPostPattern(transferBill, this.getModel(), this.getView());
    }

    /**
     * 补足非调入方的标签
     */
    private void setLabelWhenOut() {
        setOutAfterTransferInfo();
    }

    /***
     * 设置调出后信息
     */
    private void setOutAfterTransferInfo(){
        String value = (String) this.getModel().getValue("originator");
        //根据调出后调动信息信息来源显示
        if (value.equals("1")){
            setProposedTransferIn();
        }else if (value.equals("2")){
            setTransferIn();
        }else { setTransferIn();
        }
    }

    /**
     * 设置Label为调入方
     */
    private void setTransferIn() {
        setLabelText("lblcompanytarget", "acompany");
        setLabelText("lbladminorgtarget", "aorg");
        setLabelText("lblpositiontarget", "aposition");
        setLabelText("lblspositiontarget", "astposition");
        setLabelText("lbllocaltiontarget", "abaselocation");
        setLabelText("lblajobtarget", "ajob");
    }

    /***
     * 设置为拟调入方
     */
    private void setProposedTransferIn() {
        setLabelText("lblcompanytarget", "aplancompany");
        setLabelText("lbladminorgtarget", "aplanorg");
        setLabelText("lblpositiontarget", "aplanposition");
        setLabelText("lblspositiontarget", "aplanstposition");
        setLabelText("lbllocaltiontarget", "aplanbaselocation");
        setLabelText("lblajobtarget", "aplanjob");
    }

    /***
     * 设置为实际调入方
     */
    private void setActualTransferIn() {
        setLabelText("lblcompanytarget", "arealitycompany");
        setLabelText("lbladminorgtarget", "arealityorg");
        setLabelText("lblpositiontarget", "arealityposition");
        setLabelText("lblspositiontarget", "arealitystposition");
        setLabelText("lbllocaltiontarget", "arealitybaselocation");
        setLabelText("lblajobtarget", "arealityjob");
    }

    /**
     * An empty reference shows "-"; a reference whose name is empty leaves the label's current
     * text unchanged.
     */
    private void setLabelText(String labelName, String propertyName){
        Label lblsource = (Label) this.getView().getControl(labelName);
        DynamicObject dy = (DynamicObject) getModel().getValue(propertyName);
        if (!ObjectUtils.isEmpty(dy)) {
            if (StringUtils.isNotEmpty(dy.getString("name"))) {
                lblsource.setText(dy.getString("name"));
            }
        } else {
            lblsource.setText("-");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs arg) {
        super.afterDoOperation(arg);
        String operateKey = arg.getOperateKey();
        OperationResult operationResult = arg.getOperationResult();
        // A null result is treated like a failure and goes to the else branch.
        if (null != operationResult && operationResult.isSuccess()) {
            //修改
            if ("modify".equals(operateKey)) {
                // The status is reset first because setEditPlaneVisible reads billstatus; a form
                // opened from a workflow task then has A and shows the panels.
                changeStatusFromWFAudit();
                setEditPlaneVisible();
                this.getView().setStatus(OperationStatus.EDIT);
                this.getView().updateView();
                setEnable();
            }
        } else {
            FormShowParameter param = this.getView().getFormShowParameter();
            OperationStatus status = param.getStatus();
            //刷新
            if ("refresh".equals(operateKey) && !OperationStatus.ADDNEW.equals(status)) {
                this.getView().setVisible(false, "transferineditpanel", "transferouteditpanel");
            }
        }
    }

    private void changeStatusFromWFAudit() {
        String appId = this.getView().getFormShowParameter().getAppId();
        if ("wftask".equals(appId)) {
            this.getModel().setValue("billstatus", "A");
        }
    }

    private void setEditPlaneVisible() {
        String transferInStatus = (String) this.getModel().getValue("billstatus");
        // Only statuses A and G show the edit panels; null or any other status hides them.
        if (!"A".equals(transferInStatus) && !"G".equals(transferInStatus)) {
            this.getView().setVisible(false, "transferineditpanel", "transferouteditpanel");
        } else {
            this.getView().setVisible(true, "transferineditpanel", "transferouteditpanel");
        }
    }

    /**
     * Decides whether the user is the originator. menuflag comes from the custom parameters, or
     * from TransferCommonUtil.getMenuflagStr when that is empty, and is checked against the bill's
     * originator value.
     */
    private boolean isOriginator() {
        FormShowParameter param = this.getView().getFormShowParameter();
        Map<String, Object> customParams = param.getCustomParams();
        String menuflag = (String) customParams.get("menuflag");
        if (ObjectUtils.isEmpty(menuflag)) {
            menuflag = TransferCommonUtil.getMenuflagStr(this.getView());
        }
        String originator = (String) this.getModel().getValue("originator");
        return TransferCommonUtil.isOrginator(menuflag, originator);
    }

    /**
     * 调入调出关联字段可编辑
     */
    private void setEnable() {
        this.getView().setEnable(true, new String[]{"acompany", "aposition", "aorg", "abaselocation", "postpattern",
                "persongroupfield", "arealitysuperior", "amanagescope"});
    }

}
