/*
 * Adjusts the transfer bill form opened at the direct-leader approval step. Before binding, it
 * hides the transfer-in and transfer-out edit panels when the bill status is VIEW. It then fills
 * six target labels from the model's areality fields and sets panel visibility from the form's
 * operation status. A successful modify operation switches the form to edit and recomputes the
 * panels. After binding, making the transfer position required is delegated to the post pattern
 * service.
 */
package kd.hr.hdm.formplugin.transfer.web.mytransfer;

import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.transfer.service.ITransferPostPatternService;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferPostPatternServiceImpl;
import kd.hr.hdm.common.transfer.util.ObjectUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * description: 直接上级审批节点查看的调动申请单
 */
public class MyTransferOrgLeaderViewEdit extends HRCoreBaseBillEdit {
    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        BillShowParameter parent = (BillShowParameter) this.getView().getFormShowParameter();
        BillOperationStatus billStatus = parent.getBillStatus();
        // 查看状态下，需要隐藏调入、调出编辑面板
        if (billStatus.equals(BillOperationStatus.VIEW)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"transferineditpanel","transferouteditpanel"});
        }
        setLabelWhenIn();
        setPlaneVisible();
    }

    /**
     * 去向设置
     */
    private void setLabelWhenIn() {
        // 去向信息设置
        setInAfterTransferInfo();
    }

    /**
     * 设置去向信息
     */
    private void setInAfterTransferInfo() {
        // 去向调动后实际信息
       this.setActualTransferIn();
    }

    /**
     * 去向调动后实际信息
     */
    private void setActualTransferIn() {
        // Each label gets the name of the base data held in the matching model field.
        setLabelText("lblcompanytarget", "arealitycompany");
        setLabelText("lbladminorgtarget", "arealityorg");
        setLabelText("lblpositiontarget", "arealityposition");
        setLabelText("lblspositiontarget", "arealitystposition");
        setLabelText("lbllocaltiontarget", "arealitybaselocation");
        setLabelText("lblajobtarget", "arealityjob");
    }

    /**
     * 给label赋值
     */
    private void setLabelText(String labelName, String propertyName){
        Label lblsource = (Label)  this.getView().getControl(labelName);
        DynamicObject dy = (DynamicObject)this.getModel().getValue(propertyName);
        // An empty value shows "-"; a value with an empty name leaves the label text unchanged.
        if (ObjectUtils.isEmpty(dy)) {
            lblsource.setText("-");
        } else if (StringUtils.isNotEmpty(dy.getString("name"))) {
            lblsource.setText(dy.getString("name"));
        }
    }

    /**
     * 根据单据状态实时调整去向面板可使用性
     */
    private void setPlaneVisible() {
        OperationStatus formStatus = this.getView().getFormShowParameter().getStatus();
        // Any status other than EDIT or VIEW, such as ADDNEW, shows the transfer-in panel without
        // checking any bill field.
        switch (formStatus) {
            // 编辑状态
            case EDIT:
                this.setEditPlaneVisible();
                break;
            case VIEW:
                this.setViewPlaneVisible();
                break;
            default:
                this.getView().setVisible(Boolean.TRUE, new String[]{"transferineditpanel"});
                break;
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs event) {
        super.afterDoOperation(event);
        String operateKey = event.getOperateKey();
        OperationResult operationResult = event.getOperationResult();
        // 单据处于查看态，可以切换为编辑态
        if (null!= operationResult && operationResult.isSuccess() && "modify".equals(operateKey)) {
            // Panels are set from transferinstatus before the status change, and updateView then
            // refreshes the page.
            this.setEditPlaneVisible();
            this.getView().setStatus(OperationStatus.EDIT);
            this.getView().updateView();
        }
    }


    /**
     * 业务流程中编辑逻辑
     */
    private void setEditPlaneVisible() {
        String transferInStatus = (String) this.getModel().getValue("transferinstatus");
        // Both panels show only when transferinstatus is A or G; any other value, null included,
        // hides both.
        if (!"A".equals(transferInStatus) && !"G".equals(transferInStatus)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"transferineditpanel","transferouteditpanel"});
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{"transferineditpanel","transferouteditpanel"});
        }
    }

    // 业务流page查看逻辑
    private void setViewPlaneVisible() {
        String transferStatus = (String) this.getModel().getValue("transferstatus");
        // Any transferstatus other than 2 leaves the panels as beforeBindData set them.
        if ("2".equals(transferStatus)){
            this.getView().setVisible(Boolean.TRUE, new String[]{"transferineditpanel"});
        }
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        //有目标异动岗位使用模式,且目标岗位必填则异动岗位也必填
        setPositionMustInputByPostPattern();
    }
    /**
     * getInstance is cast to the concrete implementation, so it must return a
     * TransferPostPatternServiceImpl; the service receives the data entity, model and view to set
     * the required flag.
     */
    private void setPositionMustInputByPostPattern() {
        TransferPostPatternServiceImpl transferPostPatternService = (TransferPostPatternServiceImpl) ITransferPostPatternService.getInstance();
        transferPostPatternService.setPositionMustInputByPostPattern(this.getModel().getDataEntity(), this.getModel(), this.getView());
    }
}
