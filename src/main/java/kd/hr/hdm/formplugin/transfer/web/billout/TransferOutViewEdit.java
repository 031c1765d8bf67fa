/*
 * Plugin for the inbound tab of the transfer-out bill. Before binding, it fills six target labels
 * from the bill's actual-target reference fields and hides both edit panels when the bill is
 * opened in view status. After a successful "modify", it shows the panels only for outbound status
 * "A" or "G", switches to edit status and locks the target fields unless the current menu is on
 * the originator side. A refresh without a successful result outside add-new hides the panels
 * again. After binding, the post pattern service adjusts which position fields are mandatory.
 */
package kd.hr.hdm.formplugin.transfer.web.billout;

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

/**
 * 调出单-调入页签 编辑页面
 */
public class TransferOutViewEdit extends HRCoreBaseBillEdit {

    /**
     * beforeBindData 事件
     *
     * @param arg beforeBindData事件参数
     */
    @Override
    public void beforeBindData(EventObject arg) {
        super.beforeBindData(arg);
        setLabelWhenOut();
        // The cast assumes the page was opened with a BillShowParameter; in view status both edit
        // panels are hidden.
        BillOperationStatus billStatus = ((BillShowParameter) this.getView().getFormShowParameter()).getBillStatus();
        if (billStatus.equals(BillOperationStatus.VIEW)) {
            this.getView().setVisible(Boolean.FALSE, "transferineditpanel", "transferouteditpanel");
        }
    }


    private void setLabelWhenOut() {
        setOutAfterTransferInfo();
    }

    private void setOutAfterTransferInfo() {
        // Every originator value, whether "1", "2" or anything else, leads to the actual-target
        // labels. The value must not be null, because equals is called on it.
        String value = (String) this.getModel().getValue("originator");
        if (value.equals("1")) {
            setActualTransferIn();
        } else if (value.equals("2")) {
            setActualTransferIn();
        } else {
            setActualTransferIn();
        }
    }

    private void setTransferIn() {
        setLabelText("lblcompanytarget", "acompany");
        setLabelText("lbladminorgtarget", "aorg");
        setLabelText("lblpositiontarget", "aposition");
        setLabelText("lblspositiontarget", "astposition");
        setLabelText("lbllocaltiontarget", "abaselocation");
        setLabelText("lblajobtarget", "ajob");
    }

    private void setProposedTransferIn() {
        setLabelText("lblcompanytarget", "aplancompany");
        setLabelText("lbladminorgtarget", "aplanorg");
        setLabelText("lblpositiontarget", "aplanposition");
        setLabelText("lblspositiontarget", "aplanstposition");
        setLabelText("lbllocaltiontarget", "aplanbaselocation");
        setLabelText("lblajobtarget", "aplanjob");
    }

    /**
     * Maps each target label to its "areality" reference field.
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
     * If the reference is null or empty the label shows "-". If it is present with a non-empty
     * name, the label shows that name. If it is present with an empty name, the label keeps its
     * current text.
     */
    private void setLabelText(String labelName, String propertyName) {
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
     * afterDoOperation 事件
     *
     * @param arg afterDoOperation事件参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs arg) {
        super.afterDoOperation(arg);
        String operateKey = arg.getOperateKey();
        OperationResult operationResult = arg.getOperationResult();
        if (null != operationResult && operationResult.isSuccess()) {
            // A successful modify sets panel visibility, switches to edit status and calls
            // updateView so the client picks up the changes. Field locking is applied afterwards,
            // only for non-originators.
            if ("modify".equals(operateKey)) {
                setEditPlaneVisible();
                this.getView().setStatus(OperationStatus.EDIT);
                this.getView().updateView();
                if (!isOriginator()) {
                    setEnable();
                }
            }
        } else {
            // Reached for any operation without a successful result, but it acts only on "refresh"
            // outside add-new status, hiding both edit panels.
            FormShowParameter param = this.getView().getFormShowParameter();
            OperationStatus status = param.getStatus();
            if ("refresh".equals(operateKey) && !OperationStatus.ADDNEW.equals(status)) {
                this.getView().setVisible(Boolean.FALSE, "transferineditpanel", "transferouteditpanel");
            }
        }
    }

    private void setEditPlaneVisible() {
        String transferInStatus = (String) this.getModel().getValue("transferoutstatus");
        // Only outbound statuses "A" and "G" show both edit panels; any other value, including
        // null, hides them.
        if ("A".equals(transferInStatus)
                || "G".equals(transferInStatus)) {
            this.getView().setVisible(Boolean.TRUE, "transferineditpanel", "transferouteditpanel");
        } else {
            this.getView().setVisible(Boolean.FALSE, "transferineditpanel", "transferouteditpanel");
        }
    }

    private boolean isOriginator() {
        FormShowParameter param = this.getView().getFormShowParameter();
        Map<String, Object> customParams = param.getCustomParams();
        // menuflag is resolved the same way as in the edit page, from custom parameters first and
        // then from the view; TransferCommonUtil compares it with the bill's originator.
        String menuflag = (String) customParams.get("menuflag");
        if (ObjectUtils.isEmpty(menuflag)) {
            menuflag = TransferCommonUtil.getMenuflagStr(this.getView());
        }
        String originator = (String) this.getModel().getValue("originator");
        return TransferCommonUtil.isOrginator(menuflag, originator);
    }

    private void setEnable() {
        // Disables the target company, organization, position, location and job fields, together
        // with post pattern, person group, superior and manage scope.
        this.getView().setEnable(Boolean.FALSE, "acompany", "aposition", "aorg", "astposition",
                "abaselocation", "postpattern",
                "ajob", "persongroupfield",
                "arealitysuperior", "amanagescope");
    }

    /**
     * afterBindData 事件
     *
     * @param e afterBindData事件参数
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setPositionMustInputByPostPattern();
    }


    private void setPositionMustInputByPostPattern() {
        // Hands the bill entity, model and view to the post pattern service, which sets the
        // position fields' mandatory state directly on the page.
        TransferPostPatternServiceImpl transferPostPatternService = (TransferPostPatternServiceImpl) ITransferPostPatternService.getInstance();
        transferPostPatternService.setPositionMustInputByPostPattern(this.getModel().getDataEntity(), this.getModel(), this.getView());
    }
}
