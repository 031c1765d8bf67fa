/*
 * Drives the batch part-time bill's edit page. Before binding, it fills the header labels, the
 * coloured status label and the right audit panel; after binding, it can reveal the process field
 * set. Save, submit and submit-and-effect go through one validation path. That path checks the
 * bill status and requires entries, then copies the head organization onto every entry and runs
 * batch validation. When any person fails, it shows a result dialog and cancels. Unsubmit is
 * checked by the bill service, and after any of these four operations succeeds, the page switches
 * to view status and refreshes.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.parttime.service.IParttimeBillService;
import kd.hr.hdm.business.domain.parttime.validate.BatchParttimeValidateHelper;
import kd.hr.hdm.business.domain.parttime.validate.ParttimeValidateHelper;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.parttime.entity.DataValidateBuilder;
import kd.hr.hdm.common.transfer.enums.TransferOperateTypeEnum;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.transfer.util.TransferJudgementUtil;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.hr.hdm.formplugin.reg.web.tools.RegBillDrawLabelUtil;

import org.apache.commons.lang3.time.StopWatch;

/**
 * @Description 批量发起兼职表单插件
 */
public class BatchParttimeEdit extends HRCoreBaseBillEdit {

    /**
     * Log lines from this plugin are recorded under ParttimeValidateHelper's logger name.
     */
    private static final Log LOGGER = LogFactory.getLog(ParttimeValidateHelper.class);

    /**
     * 单据编号标签
     */
    private static final String LBL_BILLNO = "lblbillnoedit";
    /**
     * 创建人标签
     */
    private static final String LBL_CREATOR = "lblcreatoredit";
    /**
     * 创建时间标签
     */
    private static final String LBL_CREATETIME = "lblcreatetimeedit";
    /**
     * 单据状态
     */
    private static final String LBL_BIILLSTATUS = "lblbiillstatus";

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        // 表头单据编号
        TransferPageUtil.setLblText(view, LBL_BILLNO, (String) model.getValue("billno"));
        // 创建人
        TransferPageUtil.setLblText(view, LBL_CREATOR, ((DynamicObject) model.getValue("creator")).getString("name"));
        // 创建时间
        TransferPageUtil.setLblText(view, LBL_CREATETIME, HRDateTimeUtils.format((Date) model.getValue("createtime"), "yyyy-MM-dd"));

        // 如果是新增单据，不展示单据状态标签
        if (TransferJudgementUtil.ADDNEW.test(view.getFormShowParameter().getStatus())) {
            // The label is hidden for new bills and shown otherwise, but the later call to
            // setAuditStatusLabelWithColorful sets its visibility again, so that rule decides in
            // the end.
            view.setVisible(Boolean.FALSE, LBL_BIILLSTATUS);
        } else {
            view.setVisible(Boolean.TRUE, LBL_BIILLSTATUS);
        }

        // 设置单据状态标签
        this.setAuditStatusLabelWithColorful((String) this.getModel().getValue("billstatus"));
        // 设置右侧审核面板是否展示
        this.setAuditPanelVisible(this.getModel(), this.getView());
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 审核状态为F时显示流程相关面板
        String auditstatus = (String) this.getModel().getValue("auditstatus");
        // Only audit status F reveals fieldsetpanelap; other values leave it as the form
        // configures it.
        if ("F".equals(auditstatus)) {
            this.getView().setVisible(Boolean.TRUE, "fieldsetpanelap");
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // On Yes, the operation named by the callback id runs again with afterconfirm set to
        // "true", so the confirmation must have been raised with the operation key as its callback
        // id; any other answer drops the operation.
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("afterconfirm", "true");
            this.getView().invokeOperation(messageBoxClosedEvent.getCallBackId(), operateOption);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        // Save, submit and submit-and-effect share one validation that differs only in the status
        // checks the enum selects; unsubmit is checked by the bill service against the current
        // status; other keys pass unchecked here.
        switch (operateKey) {
            case "save":
                //保存校验
                this.beforeSaveAndSubmitValidate(args, TransferOperateTypeEnum.SAVE);
                break;
            case "submit":
                //提交校验
                this.beforeSaveAndSubmitValidate(args, TransferOperateTypeEnum.SUBMIT);
                break;
            case "submiteffect":
                //提交并生效校验
                this.beforeSaveAndSubmitValidate(args, TransferOperateTypeEnum.SUBMITEFFECT);
                break;
            case "unsubmit":
                //撤销校验
                IParttimeBillService.getInstance().beforeValidateUnSubmit(this, args, getModel().getDataEntity().getString("billstatus"));
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // 操作未成功
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (HRStringUtils.equals(operateKey, "save")
                || HRStringUtils.equals(operateKey, "submit")
                || HRStringUtils.equals(operateKey, "submiteffect")
                || HRStringUtils.equals(operateKey, "unsubmit")) {

            // After a successful save, submit, submit-and-effect or unsubmit, the page leaves edit
            // mode and reloads the bill, so status-dependent buttons and labels follow the stored
            // state.
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");
        }
    }


    /**
     * Steps run in order, and the first failure cancels the operation: status check, non-empty
     * entries, org copy, building validation wrappers, batch validation, result check and, last,
     * the affiliation organization check.
     */
    private void beforeSaveAndSubmitValidate(BeforeDoOperationEventArgs args, TransferOperateTypeEnum operateTypeEnum) {
        // Submit is allowed only from draft A or awaiting-resubmission G; e.g. a bill in D is
        // refused with an error.
        if (TransferOperateTypeEnum.SUBMIT == operateTypeEnum) {

            String billstatus = (String) getModel().getValue("billstatus");
            if (!"A".equals(billstatus) && !"G".equals(billstatus)) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("只有单据状态为暂存或待重新提交的单据才允许提交。", "BatchParttimeList_3", "hr-hdm-formplugin"));
                args.setCancel(true);
                return;
            }
        }
        // Submit-and-effect is stricter and accepts only draft A, while save has no status check
        // at all.
        if (TransferOperateTypeEnum.SUBMITEFFECT == operateTypeEnum) {
            // 提交并生效(只允许暂存状态的单据执行)
            String billstatus = (String) getModel().getValue("billstatus");
            if (!"A".equals(billstatus)) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("只有单据状态为暂存的单据才允许提交并生效。", "BatchParttimeList_2", "hr-hdm-formplugin"));
                args.setCancel(true);
                return;
            }
        }

        // 校验
        List<DynamicObject> batchParttimeEntryData = Lists.newArrayList(getModel().getEntryEntity("entryentity"));
        // At least one entry row is required, so an empty list cancels before any validation work.
        if (batchParttimeEntryData.isEmpty()) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("兼职人员信息不能为空，发起批量兼职申请时至少存在一行完整的兼职人员信息。", "BatchParttimeEdit_0", "hr-hdm-formplugin"));
            args.setCancel(true);
            return;
        }
        // 分录兼职单的人事管理组织为本单的人事管理组织（如引入的分录）
        batchParttimeEntryData.forEach(entry -> entry.set("org", getModel().getValue("org")));
        StopWatch st = new StopWatch("builderCollection");
        st.start();
        // Builds one validation wrapper per entry; the StopWatch only measures and logs this step.
        List<DataValidate<DynamicObject>> dataValidates = DataValidateBuilder.builderCollection(batchParttimeEntryData);
        st.stop();
        LOGGER.info("builderCollection finish ,cost time :{}", st.getNanoTime());

        // Validates the head together with the wrappers; the next call builds its summary from the
        // same dataValidates list, so this call must come first.
        BatchParttimeValidateHelper.getInstance().saveValidate(getModel().getDataEntity(), dataValidates);

        //根据校验结果，拼装校验信息
        StopWatch st1 = new StopWatch("buildOperateInfoByValResult");
        st1.start();
        Map<String, Object> valResult = BatchParttimeValidateHelper.getInstance().buildOperateInfoByValResult(dataValidates, operateTypeEnum);

        // Any failed person, e.g. 1 failure among 5 entries, opens hdm_parttimeoperateresult with
        // the summary map and cancels; st1 is then never stopped, so its timing is logged only
        // when every entry passes.
        if ((int) valResult.get("failperson") != 0) {
            TransferPageUtil.showFormViewOfModal(this.getView(), "hdm_parttimeoperateresult", valResult);
            args.setCancel(true);
            return;
        }

        st1.stop();
        LOGGER.info("buildOperateInfoByValResult finish ,cost time :{}", st1.getNanoTime());

        // 校验事务关联组织
        BatchParttimeValidateHelper.validateAffiliationOrg(args, this, getModel().getDataEntity(), getModel().getEntryEntity("entryentity"));
    }

    /**
     * 设置带颜色的单据状态标签
     *
     * @param labelValue
     */
    private void setAuditStatusLabelWithColorful(String labelValue) {
        // Rebuilds the status label from the status code and replaces its control metadata; the
        // label then shows only in VIEW status, while lbregstatus is always made visible.
        LabelAp statusLabel = RegBillDrawLabelUtil.setAuditStatusLabelWithColorful(LBL_BIILLSTATUS, labelValue);
        this.getView().updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
        // 非查看状态不展示单据状态标签
        if (TransferJudgementUtil.VIEW.test(this.getView().getFormShowParameter().getStatus())) {
            this.getView().setVisible(Boolean.TRUE, statusLabel.getKey());
        } else {
            this.getView().setVisible(Boolean.FALSE, statusLabel.getKey());
        }
        this.getView().setVisible(Boolean.TRUE, "lbregstatus");
    }

    /**
     * 让右侧审核面板，根据单据流转情况对是否展示进行控制 若运行过流程，则展示；未运行过流程，则不展示
     *
     * @param model
     * @param view
     */
    private void setAuditPanelVisible(IDataModel model, IFormView view) {
        // The right panel appears only for bills that have been submitted, and never in an audit
        // view.
        Boolean issubmit = (Boolean) model.getValue("issubmit");
        if (issubmit && !TransferCommonUtil.isAuditView(this.getView())) {
            view.setVisible(Boolean.TRUE, "rightmainpanel");
        } else {
            view.setVisible(Boolean.FALSE, "rightmainpanel");
        }
    }
}
