/*
 * Fills the header labels of a transfer bill form from its model and sets defaults on new bills.
 * After data binding, the personal-info card is shown when personal info can be built from the
 * bill. The bill number, creation time, creator name and transfer status are then written into
 * header labels. Only in add-new status are the stage, default employee group and workflow flag
 * set, after which the data-changed flag is cleared. After every operation except close, the
 * header labels are rebuilt, so values the operation changed appear in the header.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.transfer.repository.EmpGroupRepository;
import kd.hr.hdm.common.transfer.enums.TransferOriginatorEnum;
import kd.hr.hdm.common.transfer.enums.TransferStageEnum;
import kd.hr.hdm.common.transfer.enums.WorkFlowFlagEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.transfer.util.TransferJudgementUtil;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

/**
 * 转隶编辑（单据头）
 */
public class TransferBillHeadEdit extends HRCoreBaseBillEdit {

    /**
     * Control keys of header labels: the view labels are always written, while the edit labels are
     * written only when the headpaneledit panel exists on the form.
     */
    public static final String LABEL_LBLBILLNOVIEW = "lblbillnoview";
    public static final String LABEL_LBLCREATETIMEVIEW = "lblcreatetimeview";
    public static final String LABEL_LBLCREATORVIEW = "lblcreatorview";
    public static final String LABEL_LBLORGVIEW = "lblorgview";
    public static final String LABEL_LBLTRANSFERTYPEDIT = "lbltransfertypedit";
    public static final String LABEL_LBLBILLNOEDIT = "lblbillnoedit";
    public static final String LABEL_LBLCREATETIMEEDIT = "lblcreatetimeedit";
    public static final String LABEL_LBLCREATOREDIT = "lblcreatoredit";
    public static final String CLOSE = "close";
    public static final String LABEL_HEADPANELEDIT = "headpaneledit";
    public static final String LABEL_LBLPERSONNAME = "lblpersonname";

    @Override
    public void afterBindData(EventObject arg) {
        super.afterBindData(arg);
        OperationStatus status = getView().getFormShowParameter().getStatus();
        showPersonalInfoPanel();
        setBillHead();
        // Defaults are set after the header is filled, so they do not affect the labels written
        // just before.
        if (TransferJudgementUtil.ADDNEW.test(status)){
            this.initTransferBillData();
        }
        // Clears the dirty flag raised by the default values, so a newly opened bill is not
        // treated as having unsaved user changes.
        getModel().setDataChanged(false);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // Close needs no header refresh, so it returns before the labels are rebuilt.
        if (CLOSE.equals(operateKey)) {
            return;
        }
        this.setBillHead();
    }

    private void setBillHead() {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        model.getDataEntity();
        String billno = (String)model.getValue("billno");
        Object fillinDate = model.getValue("createtime");
        // A missing creation time gives a null label text; otherwise the date is formatted by
        // HRDateTimeUtils.
        String fillinTime = fillinDate == null ? null : HRDateTimeUtils.formatDate((Date)fillinDate);
        DynamicObject filliner = (DynamicObject)model.getValue("creator");
        // With no creator, the label receives an empty string rather than null.
        String fillinName = "";
        if (null != filliner) {
            fillinName = filliner.getString("name");
        }
        TransferCommonUtil.setLblText(view, LABEL_LBLBILLNOVIEW, billno);
        TransferCommonUtil.setLblText(view, LABEL_LBLCREATETIMEVIEW, fillinTime);
        TransferCommonUtil.setLblText(view, LABEL_LBLCREATORVIEW, fillinName);
        TransferCommonUtil.setTransferStatusShow(view, model, "transstatus");
        this.setBillHeadName();
        // The edit labels exist only on layouts that contain headpaneledit; without this check,
        // setEditPanel would call setText on controls that are absent.
        if (null != this.getView().getControl(LABEL_HEADPANELEDIT)) {
            this.setEditPanel(billno, fillinTime, fillinName);
        }
    }

    private void setBillHeadName() {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        // The approval title applies only in audit view; other views keep the existing person-name
        // label text.
        if (!TransferCommonUtil.isAuditView(view)) {
            return;
        }
        Object orginator = model.getValue("originator");
        Object transferStage = model.getValue("transferstage");
        if (null == orginator || null == transferStage) {
            return;
        }
        // A title is chosen only at stage ONE: originator IN gives the transfer-in approval title
        // and OUT gives the transfer-out one. Any other combination leaves it empty, and the label
        // is then left untouched.
        String billHeadName = "";
        if(TransferOriginatorEnum.IN.getOriginator().equals(orginator.toString())) {
            if(TransferStageEnum.ONE.getName().equals(transferStage.toString())){
                billHeadName = ResManager.loadKDString("调入审批单","TransferBillHeadEdit_0", "hr-hdm-formplugin");
            }
        } else if (TransferOriginatorEnum.OUT.getOriginator().equals(orginator.toString())) {
            if(TransferStageEnum.ONE.getName().equals(transferStage.toString())){
                billHeadName =  ResManager.loadKDString("调出审批单","TransferBillHeadEdit_1", "hr-hdm-formplugin");
            }
        }
        if(!ObjectUtils.isEmpty(billHeadName)){
            TransferCommonUtil.setLblText(view, LABEL_LBLPERSONNAME, billHeadName);
        }

    }

    private void showPersonalInfoPanel(){
        Map<String, Object> personalInfoMap = TransferCommonUtil.buildPersonalInfo(this.getModel().getDataEntity());
        // An empty map means there is nothing to show, so the personal-info panel is not made
        // visible.
        if(ObjectUtils.isEmpty(personalInfoMap)){
            return;
        }
        this.getView().setVisible(Boolean.TRUE,"personalinfoprepanel");
        TransferPageUtil.showPageInContainer(this.getView(), "hdm_personalcard", "personcard", personalInfoMap);
    }

    private void setEditPanel(String billno, String fillinDate, String creatorName) {
        Label lblbillnoedit = (Label)this.getView().getControl(LABEL_LBLBILLNOEDIT);
        lblbillnoedit.setText(billno);
        Label lblcreatetimeedit = (Label)this.getView().getControl(LABEL_LBLCREATETIMEEDIT);
        lblcreatetimeedit.setText(fillinDate);
        Label lblcreatoredit = (Label)this.getView().getControl(LABEL_LBLCREATOREDIT);
        lblcreatoredit.setText(creatorName);
        String isCompanyIn = (String) this.getView().getFormShowParameter().getCustomParam("isCompanyIn");
    }

    private void initTransferBillData() {
        // A new bill starts at stage "0", with the default employee group and the initial workflow
        // flag.
        this.getModel().setValue("transferstage", "0");
        this.getModel().setValue("aempgroup", this.queryDefaultEmpGroup());
        this.getModel().setValue("workflowflag", WorkFlowFlagEnum.INIT.getFlag());
    }

    private long queryDefaultEmpGroup() {
        // If no default employee group is found, a RuntimeException is thrown, so a new bill
        // cannot finish binding without one.
        DynamicObject dynamicObject = (DynamicObject) Optional.ofNullable(EmpGroupRepository.getInstance().queryDefaultEmpGroup())
                .orElseThrow(() -> new RuntimeException("can't find default empgroup when bill init"));
        return dynamicObject.getLong("id");
    }
}
