/*
 * Validates saves of a transfer bill on its form and collects soft warnings into a confirm dialog.
 * beforeDoOperation cancels the save whenever validateSave returns false. Hard failures show an
 * error notification, and soft warnings (cross-date overlap, missing staff grade data, empty
 * evaluated job) open the hdm_tipsconfirm modal with callback id closeCallBackSave. closedCallBack
 * then clears the dates on cancel, or applies the confirmed choices and calls save again with
 * isValidateTips set to "false", so the second pass stops before the soft checks. In edit mode
 * afterBindData also sets the bill's date range.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.common.parttime.entity.ValidateContext;
import kd.hr.hdm.business.domain.transfer.service.ITransferBillService;
import kd.hr.hdm.business.domain.transfer.service.ITransferConfirmValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferPersonChangeService;
import kd.hr.hdm.business.domain.transfer.service.ITransferSaveValidatorService;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;
import kd.hr.hdm.business.domain.transfer.service.external.TransferStaffService;
import kd.hr.hdm.business.domain.transfer.service.impl.TansferSaveExtendServiceImpl;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferSaveValidatorServiceImpl;
import kd.hr.hdm.common.transfer.enums.TransferCrossVerifyEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferJudgementUtil;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.hr.hdm.common.util.HdmFormViewUtil;
import kd.sdk.hr.hdm.business.transfer.ITransferSaveService;

import org.apache.commons.lang3.StringUtils;

/**
 * 兼职调岗功能 - 通用调岗单界面操作插件
 *
 */
public class TransferDateEdit extends HRCoreBaseBillEdit {

    private static final Log LOGGER = LogFactory.getLog(TransferDateEdit.class);

    public TransferDateEdit() {

    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        final String actionId = closedCallBackEvent.getActionId();

        switch (actionId) {
            case "closeCallBackSave":
                @SuppressWarnings("unchecked") final Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
                // When the dialog returns no data, both sets stay null, neither branch below runs,
                // and save is still called again.
                final Set<String> returnSet = returnData == null ? null : (Set<String>) returnData.get("data");
                final String opType = returnData == null ? null : (String) returnData.get("opType");
                // On cancel only the cross-date tip clears dates. Breaking here skips the repeated
                // save.
                if (returnSet != null && "op_cancel".equals(opType)) {
                    handleCrossDateCancel(returnSet);
                    break;
                }
                // The user confirmed the empty job fields, so the after-transfer job fields are
                // filled from the before-transfer values before saving.
                if (returnSet != null && returnSet.contains("callback_jobvalidate")) {
                    handleJobValidate();
                }
                final OperateOption operateOption = OperateOption.create();
                // With this flag, validateSave returns true after the hard checks and the
                // cross-date check, so the confirm dialog does not open a second time.
                operateOption.setVariableValue("isValidateTips", "false");
                getView().invokeOperation("save", operateOption);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(final EventObject arg) {
        super.afterBindData(arg);

        final OperationStatus status = getView().getFormShowParameter().getStatus();
        if (TransferJudgementUtil.EDIT.test(status)) {
            ITransferBillService.getInstance()
                    .setTransferBillDateRange()
                    .accept(getView(), getModel(), 0);
        }
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final FormOperate operate = (FormOperate) args.getSource();
        if (!this.validateSave(operate)) {
            args.setCancel(true);
        }
    }

    private boolean needSecondConfirm(final String billStatus) {
        // Returns true only for status "A" or "G". billStatus must be non-null, because equals is
        // called on it.
        if (!billStatus.equals("A") && !billStatus.equals("G")) {
            return false;
        }
        return true;
    }


    private boolean validateSave(final FormOperate operate) {
        final String operateKey = operate.getOperateKey();
        // 不需要处理
        if (!HRStringUtils.equals(operateKey, "save")) {
            return true;
        }
        final DynamicObject dy = getModel().getDataEntity();
        final DataDiv dataDiv = new DataDiv(dy, new ValidateContext());

        if ("save".equals(operateKey) || "submit".equals(operateKey) || "submiteffect".equals(operateKey)) {
            Object dispatchNum = getModel().getValue("appdispatchnum");
            final Object appRemoveRel = getModel().getValue("appremoverel");
            LOGGER.info("appDispatchNum val: {}, appRemoveRel val: {}", dispatchNum, appRemoveRel);

            // A cached prop_change_save flag cancels exactly one save: it is removed here, so the
            // next save goes through.
            final String appNumChange = getPageCache().get("prop_change_save");
            if (StringUtils.isNotBlank(appNumChange)) {
                getPageCache().remove("prop_change_save");
                return false;
            }
        }

        final TransferSaveValidatorServiceImpl transferValidatorService = (TransferSaveValidatorServiceImpl) ITransferSaveValidatorService.getInstance();
        // The stored copy of the bill is reloaded by id. When nothing is found, the bill status
        // check below is skipped.
        DynamicObject transferbill = ITransferBillService.getInstance().queryOne(TransferStaffService.getInstance().getSelectProperties(), dy.getLong("id"));

        // 用户扩展插件保存校验
        final PluginProxy<ITransferSaveService> pluginProxy = PluginProxy.create(new TansferSaveExtendServiceImpl(), ITransferSaveService.class, "kd.sdk.hr.hdm.business.transfer.ITransferSaveService", null);
        final List<Boolean> extendValidateResult = pluginProxy.callReplaceIfPresent(service -> service.affactionSaveValidate(transferbill, getModel(), getView()));
        if (!extendValidateResult.get(0)) {
            return false;
        }

        //单据状态不符合保存时，不校验以下规则
        if (!ObjectUtils.isEmpty(transferbill)) {
            //单据状态校验
            boolean billstatsuValidateBoolean = transferValidatorService.validateBillStatus().test(dataDiv);
            if (!billstatsuValidateBoolean) {
                getView().showErrorNotification(dataDiv.getValidatorContext().map2String());
                return false;
            }
        }

        //生效日期校验处理
        transferValidatorService.validateSavePostpatternEffctDate("0",
                HdmFormViewUtil.getMenuFlag(this.getView()), "hdm_transfer_org_createdate_savevalidate", "hdm_transfer_company_createdate_savevalidate")
                .test(Collections.singletonList(dataDiv));
        // Validators record failures in the DataDiv's context, so a non-empty result list after
        // the date check means the save is refused.
        if (dataDiv.getValidatorContext().getValidateResult().size() > 0) {
            getView().showErrorNotification(dataDiv.getValidatorContext().map2String());
            return false;
        }

        //人员异动中档案更新等人员信息确认校验
        ITransferValidatorService.getInstance().validateExteranlProfileAndChgRecord(Collections.singletonList(dy.getLong("bemployee.id"))).test(Collections.singletonList(dataDiv));
        //基础资料启用状态校验
        ITransferValidatorService.getInstance().validateBaseDataEnable(ResManager.loadKDString("保存", "", "", new Object[0])).test(Collections.singletonList(dataDiv));

        //校验异常直接返回
        if (dataDiv.getValidatorContext().getValidateResult().size() > 0) {
            getView().showErrorNotification(dataDiv.getValidatorContext().map2String());
            return false;
        }

        Map<String, Object> crossResultMap;
        OperationStatus status = getView().getFormShowParameter().getStatus();
        // Edit mode and new mode run the cross-date validation with different verify types.
        if (TransferJudgementUtil.EDIT.test(status)) {
            crossResultMap = ITransferPersonChangeService.getInstance().excutePerChgCrossValidate(dy, TransferCrossVerifyEnum.CROSS_TRANSFERBILL_SAVE_EDIT);
        } else {
            crossResultMap = ITransferPersonChangeService.getInstance().excutePerChgCrossValidate(dy, TransferCrossVerifyEnum.CROSS_TRANSFERBILL_SAVE_NEW);
        }

        final LinkedHashMap<String, String> validateTips = new LinkedHashMap<>();
        // For example, key "999" or "1" clears the plan, actual and transfer-out dates and refuses
        // the save. Key "0" only adds a tip the user may confirm. Any other key adds nothing.
        switch ((String) crossResultMap.get("key")) {
            //完全包含直接不让保存
            case "999":
            case "1":
                Arrays.asList("plandate", "realitydate", "transferoutlastdate").forEach(temp -> getModel().setValue(temp, null));
                getView().showErrorNotification((String) crossResultMap.get("info"));
                return false;
            case "0":
                validateTips.put("callback_crossdate", (String) crossResultMap.get("info"));
                break;
            default:
                break;
        }

        if (operate.getOption().containsVariable("isValidateTips") && "false".equals(operate.getOption().getVariableValue("isValidateTips"))) {
            return true;
        }
        //调入(出)岗位岗级、岗等必填校验
        final Boolean staffInfoValidateBoolean = transferValidatorService.validateStaffInfo(transferbill).test(dataDiv);
        if (!staffInfoValidateBoolean) {
            validateTips.put("callback_staffvalidate", dataDiv.getValidatorContext().map2String());
        }

        //评定职位、职级、职等均为空时提示确认
        Map<String, Boolean> devConfigFields = ITransferConfirmValidatorService.getInstance().getDevConfigFields("out");
        final IDataModel model = this.getModel();
        String billstatus = (String) model.getValue("billstatus");
        final DynamicObject aEvealuationJob = (DynamicObject) model.getValue("aevaluationjob");
        final DynamicObject aJobGrade = (DynamicObject) model.getValue("ajobgrade");
        final DynamicObject aJobLevel = (DynamicObject) model.getValue("ajoblevel");
        // The tip appears only if all three after-transfer job fields are empty, the status is "A"
        // or "G", and the "out" config marks ajobgrade as true. A bill in status "B" is never
        // asked.
        if (null == aEvealuationJob && null == aJobGrade && null == aJobLevel && this.needSecondConfirm(billstatus) && null != devConfigFields.get("ajobgrade") && (boolean) devConfigFields.get("ajobgrade")) {
            final String message = ResManager.loadKDString("检测到“评定职位”、“职级”、“职等” 字段值均为空，系统将默认调动后不进行职位、职级、职等调整，请确认是否继续？", "TransferDateEdit_0", "hr-hdm-formplugin", new Object[0]);
            validateTips.put("callback_jobvalidate", message);
        }

        // Insertion order keeps the tips in check order. The save is cancelled now and is called
        // again from closedCallBack once the user answers.
        if (validateTips.size() > 0) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("message", validateTips);
            TransferPageUtil.showModalWithCloseCallback(this, "hdm_tipsconfirm", params, "closeCallBackSave");
            return false;
        }
        return true;
    }

    private void handleCrossDateCancel(final Set<String> returnSet) {
        if (returnSet.contains("callback_crossdate")) {
            // The same three date fields are cleared as in the hard cross-date failure.
            Arrays.asList("plandate", "realitydate", "transferoutlastdate").forEach(temp -> getModel().setValue(temp, null));
        }
    }

    private void handleJobValidate() {
        final IDataModel model = getModel();

        // Each after-transfer field (prefix a) takes the matching before-transfer value (prefix
        // b).
        model.setValue("ajoborg", model.getValue("bjoborg"));
        model.setValue("aevaluationjob", model.getValue("bevaluationjob"));
        model.setValue("ajobgradescm", model.getValue("bjobgradescm"));
        model.setValue("ajobgrade", model.getValue("bjobgrade"));
        model.setValue("ajoblevelscm", model.getValue("bjoblevelscm"));
        model.setValue("ajoblevel", model.getValue("bjoblevel"));

        final DynamicObject bevaluationjob = (DynamicObject) model.getValue("bevaluationjob");
        // The job scheme, family, class and sequence come from the evaluated job itself. When it
        // is null, those four after-transfer fields keep their values.
        if (null != bevaluationjob) {

            model.setValue("ajobscm", bevaluationjob.get("jobscm"));
            model.setValue("ajobfamily", bevaluationjob.get("jobfamily"));
            model.setValue("ajobclass", bevaluationjob.get("jobclass"));
            model.setValue("ajobseq", bevaluationjob.get("jobseq"));
        }
    }
}
