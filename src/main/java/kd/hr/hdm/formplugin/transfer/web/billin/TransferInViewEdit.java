/*
 * Bill-edit plugin for the transfer-in view form that controls which panels show and what the
 * target labels read. Before binding, it hides both edit panels on a view-status bill and fills
 * six target labels from the actual transfer-in fields. It then sets panel visibility from the
 * form status and the bill's transfer status. After a successful modify it reapplies the edit-mode
 * visibility and switches the form to edit. After binding it hands the model and view to the
 * post-pattern service, which sets whether the position must be entered.
 */
package kd.hr.hdm.formplugin.transfer.web.billin;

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
 * @Description 调入查看界面插件
 */
public class TransferInViewEdit extends HRCoreBaseBillEdit {
    @Override
    public void beforeBindData(EventObject arg) {
        super.beforeBindData(arg);

        // Bill status comes from BillShowParameter, while setPlaneVisible later reads the form
        // status. Both panels are hidden here first, so setPlaneVisible can show one of them
        // again.
        BillOperationStatus billStatus = ((BillShowParameter) this.getView().getFormShowParameter()).getBillStatus();
        if (billStatus.equals(BillOperationStatus.VIEW)) {
            //查看态下调出/调入面板不可见
            this.getView().setVisible(Boolean.FALSE, "transferineditpanel", "transferouteditpanel");
        }

        //转调入时标签的显示规则
        setLabelWhenIn();

        //设置方案一二列是否可见
        setPlaneVisible();
    }

    /**
     * 转调入时标签的显示规则：展示实际调入的数据
     */
    private void setLabelWhenIn() {
        // Delegates to setInAfterTransferInfo, which fills the labels from the fields whose keys
        // begin with areality.
        setInAfterTransferInfo();
    }

    /**
     * 调入后 或 调入中
     */
    private void setInAfterTransferInfo() {
        setActualTransferIn();
    }

    /**
     * 调入前
     */
    private void setProposedTransferIn() {
        //转调入时,公司
        setLabelText("lblcompanytarget", "aplancompany");
        //转调入时,行政组织
        setLabelText("lbladminorgtarget", "aplanorg");
        //转调入时,岗位（任职经历岗位）
        setLabelText("lblpositiontarget", "aplanposition");
        //转调入时,标准岗位
        setLabelText("lblspositiontarget", "aplanstposition");
        //转调入时,考勤地点
        setLabelText("lbllocaltiontarget", "aplanbaselocation");
        //转调入时,职位
        setLabelText("lblajobtarget", "aplanjob");
    }

    /**
     * 调入后
     */
    private void setTransferIn() {
        //转调入时,公司
        setLabelText("lblcompanytarget", "acompany");
        //转调入时,行政组织
        setLabelText("lbladminorgtarget", "aorg");
        //转调入时,岗位（任职经历岗位）
        setLabelText("lblpositiontarget", "aposition");
        //转调入时,标准岗位
        setLabelText("lblspositiontarget", "astposition");
        //转调入时,考勤地点
        setLabelText("lbllocaltiontarget", "abaselocation");
        //转调入时,职位
        setLabelText("lblajobtarget", "ajob");
    }

    /**
     * 调入中
     */
    private void setActualTransferIn() {
        //转调入时,公司
        setLabelText("lblcompanytarget", "arealitycompany");
        //转调入时,行政组织
        setLabelText("lbladminorgtarget", "arealityorg");
        //转调入时,岗位（任职经历岗位）
        setLabelText("lblpositiontarget", "arealityposition");
        //转调入时,标准岗位
        setLabelText("lblspositiontarget", "arealitystposition");
        //转调入时,考勤地点
        setLabelText("lbllocaltiontarget", "arealitybaselocation");
        //转调入时,职位
        setLabelText("lblajobtarget", "arealityjob");
    }

    private void setLabelText(String labelName, String propertyName) {
        // Each target label shows the name of the referenced record. An empty reference shows "-",
        // while a record with an empty name leaves the label's existing text.
        Label lblsource = (Label) this.getView().getControl(labelName);
        DynamicObject dy = (DynamicObject) this.getModel().getValue(propertyName);
        if (!ObjectUtils.isEmpty(dy)) {
            if (StringUtils.isNotEmpty(dy.getString("name"))) {
                lblsource.setText(dy.getString("name"));
            }
        } else {
            lblsource.setText("-");
        }
    }

    /**
     * 设置方案一和方案二面板是否可见
     */
    private void setPlaneVisible() {
        OperationStatus formStatus = this.getView().getFormShowParameter().getStatus();
        // Example: EDIT decides by transferinstatus, and VIEW shows only the in-panel when
        // transferstatus is "2". Any other status, such as a new bill, shows the in-panel.
        switch (formStatus) {
            case EDIT:
                //编辑态
                setEditPlaneVisible();
                break;
            case VIEW:
                //查看态
                setViewPlaneVisible();
                break;
            default:
                this.getView().setVisible(Boolean.TRUE, "transferineditpanel");
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs arg) {
        super.afterDoOperation(arg);

        String operateKey = arg.getOperateKey();
        OperationResult operationResult = arg.getOperationResult();
        //修改成功后切换为编辑态
        if (null != operationResult && operationResult.isSuccess()
                && "modify".equals(operateKey)) {
            // Visibility is reapplied before the status change and updateView, so the edit form
            // opens with the panels that match transferinstatus.
            setEditPlaneVisible();
            this.getView().setStatus(OperationStatus.EDIT);
            this.getView().updateView();
        }
    }

    /**
     * 显示编辑界面的调出调入面板
     */
    private void setEditPlaneVisible() {
        String transferInStatus = (String) this.getModel().getValue("transferinstatus");
        // Both panels show only for transferinstatus A or G; every other value, including null,
        // hides both.
        if ("A".equals(transferInStatus) || "G".equals(transferInStatus)) {
            this.getView().setVisible(Boolean.TRUE,
                    "transferineditpanel",
                    "transferouteditpanel");
        } else {
            this.getView().setVisible(Boolean.FALSE,
                    "transferineditpanel",
                    "transferouteditpanel");
        }
    }

    /**
     * 显示查看界面的调出调入面板
     */
    private void setViewPlaneVisible() {
        String transferStatus = (String) this.getModel().getValue("transferstatus");
        // This only ever makes the in-panel visible and never hides it, so a panel hidden earlier
        // stays hidden for other statuses.
        if ("2".equals(transferStatus)) {
            this.getView().setVisible(Boolean.TRUE,
                    "transferineditpanel");
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Runs after binding so the service works on the loaded data entity.
        super.afterBindData(e);

        //对关联岗位变更界面进行岗位是否必录控制
        setPositionMustInputByPostPattern();
    }

    /**
     * 根据岗位任职模式是否显示岗位的必填性。
     */
    private void setPositionMustInputByPostPattern() {
        // The cast requires getInstance to return a TransferPostPatternServiceImpl, or a
        // ClassCastException is thrown.
        TransferPostPatternServiceImpl transferPostPatternService = (TransferPostPatternServiceImpl) ITransferPostPatternService.getInstance();
        transferPostPatternService.setPositionMustInputByPostPattern(this.getModel().getDataEntity(), this.getModel(), this.getView());
    }
}
