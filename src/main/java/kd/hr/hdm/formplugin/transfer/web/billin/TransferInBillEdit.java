/*
 * Edit-form plugin for the transfer-in bill. Undo-submit is split across two events.
 * beforeDoOperation checks that the bill still exists and passes validation, then always cancels
 * the operation and asks for confirmation. If the user agrees, confirmCallBack runs the real
 * unsubmit on the stored bill. After a successful save the form switches to view mode, and after a
 * successful termination it opens the termination dialog. On binding, new bills get the
 * transfer-in originator, and the attachment panel also receives the transfer-out bill's
 * attachments.
 */
package kd.hr.hdm.formplugin.transfer.web.billin;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.common.parttime.entity.ValidateContext;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;
import kd.hr.hdm.common.transfer.enums.TransferOriginatorEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;
import kd.hr.hdm.common.transfer.util.TransferJudgementUtil;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

/**
 * @Description 调入申请单编辑界面插件
 */
public class TransferInBillEdit extends HRCoreBaseBillEdit {

    private static final Log LOGGER = LogFactory.getLog(TransferInBillEdit.class);

    /**
     * Operation key that, once it succeeds, makes afterDoOperation open the termination dialog.
     */
    private static final String OPERATE_TERMINATION = "donothing_termination";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        FormShowParameter param = this.getView().getFormShowParameter();
        Map<String, Object> customParams = param.getCustomParams();
        // menuflag comes from the form's custom parameters when present, otherwise from the view
        // through TransferCommonUtil. It is only passed on to the unsubmit validation.
        String menuflag = (String) customParams.get("menuflag");
        if (ObjectUtils.isEmpty(menuflag)) {
            menuflag = TransferCommonUtil.getMenuflagStr(this.getView());
        }
        String originators = (String) this.getModel().getValue("originator");
        // The id value is unboxed to long, so the model must hold a non-null id here.
        long pkid = (long) this.getModel().getValue("id");
        // Reads the stored audit status of this bill. A null result means the bill no longer
        // exists, and only the unsubmit branch checks for that.
        DynamicObject dynamicObject = TransferBillRepository.getInstance().queryOne("auditstatus",
                pkid);
        String auditStatus = "";
        if (HRStringUtils.equals(operateKey, "unsubmit")) {
            if (ObjectUtils.isEmpty(dynamicObject)) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("数据已不存在，请刷新页面。",
                                "TransferInBillEdit_5",
                                "hr-hdm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }

            auditStatus = dynamicObject.getString("auditstatus");
            DynamicObject dataEntity = this.getModel().getDataEntity();

            //校验
            List<DataDiv> dataDivs = ITransferValidatorService.getInstance().batchUnsubmitValidate(Collections.singletonList(dataEntity), menuflag);
            // The list is built from a single entity, so only the first DataDiv is read. Any
            // validation result cancels the operation and shows all messages joined by map2String.
            ValidateContext validatorContext = dataDivs.get(0).getValidatorContext();
            if (validatorContext.getValidateResult().size() > 0) {
                this.getView().showErrorNotification(validatorContext.map2String());
                args.setCancel(true);
                return;
            }

            // The operation is cancelled even when validation passes, because the real unsubmit
            // runs in confirmCallBack once the user confirms. The callback id here must match the
            // one checked there.
            args.setCancel(true);
            this.getView().showConfirm(
                    ResManager.loadKDString("撤销后流程将回到待调入部门提交，是否继续？",
                            "TransferInBillEdit_2",
                            "hr-hdm-formplugin", new Object[0]), MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener("callback_unsubmit", this));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Failed operations and operations without a result are ignored.
        if (null == args.getOperationResult() || !args.getOperationResult().isSuccess()) {
            return;
        }
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        long billId = (long) this.getModel().getValue("id");
        // Termination opens the modal hdm_transferterminate form for this bill with the argument
        // "in". Save switches the form to view mode and refreshes it, so it shows the stored data.
        if (HRStringUtils.equals(operateKey, OPERATE_TERMINATION)) {
            //打开调动终止模态页面
            TransferPageUtil.showFormViewOfModal(this.getView(), "hdm_transferterminate", billId, "in");
        } else if (HRStringUtils.equals(operateKey, "save")) {
            //调入申请单保存后转身变为查看态
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if ("callback_unsubmit".equals(messageBoxClosedEvent.getCallBackId()) &&
                messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            // 执行撤消操作
            OperationServiceImpl operationService = new OperationServiceImpl();
            // Unsubmit is invoked locally on the hdm_transferinbill entity for the current bill
            // only. The two log lines record the start and end times around the call.
            Object[] objects = {this.getModel().getValue("id")};
            LOGGER.info("unsubmit invoke start:[{}]", System.currentTimeMillis());
            OperationResult operationResult = operationService.localInvokeOperation(
                    "unsubmit",
                    "hdm_transferinbill",
                    objects,
                    OperateOption.create());
            LOGGER.info("unsubmit invoke end:[{}]", System.currentTimeMillis());
            if (operationResult.isSuccess()) {
                this.getView().showSuccessNotification(
                        ResManager.loadKDString("撤销成功。",
                                "TransferInBillEdit_4",
                                "hr-hdm-formplugin", new Object[0]));
                LOGGER.info("transfer unsubmit success.");
            } else {
                String message = "";
                try {
                    LOGGER.error("transfer unsubmit fail1 ： {}", operationResult.getAllErrorOrValidateInfo());
                    LOGGER.error("transfer unsubmit fail2 ： {}", operationResult.getAllErrorInfo());
                    // The first error or validation message is shown. If that list is empty or
                    // reading it throws, the catch falls back to a fixed message asking the user
                    // to contact an administrator.
                    message = operationResult.getAllErrorOrValidateInfo().get(0).getMessage();
                } catch (Exception e) {
                    message = ResManager.loadKDString("工作流撤销失败，请联系管理员。",
                            "TransferInBillEdit_6",
                            "hr-hdm-formplugin", new Object[0]);
                    LOGGER.error("transfer unsubmit fail3 ： {}", e.getMessage());
                }
                this.getView().showErrorNotification(message);
            }
            // Refresh and sendFormAction run after both success and failure, so the form reloads
            // the bill's current state either way.
            this.getView().invokeOperation("refresh");
            this.getView().sendFormAction(this.getView());
        }
    }

    @Override
    public void beforeBindData(EventObject arg) {
        super.beforeBindData(arg);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // Only a newly added bill gets the transfer-in originator; bills opened for edit or view
        // keep their stored value.
        if (TransferJudgementUtil.ADDNEW.test(status)) {
            this.getModel().setValue("originator", TransferOriginatorEnum.IN.getOriginator());
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after binding, so the panel already holds this bill's own attachments before the
        // others are appended.
        initAttachment(this.getModel().getDataEntity().getPkValue());
    }

    /**
     * @description 初始化附件，将调出申请单上的附件合并到附件面板中.
     */
    private void initAttachment(Object id) {
        // Looks up the transfer-out bill's attachments under this bill's own primary key, so the
        // two bills are matched by a shared id. The results are appended to the panel's current
        // list, and the whole list is bound again.
        AttachmentPanel attachmentPanel = this.getControl("attachmentpanel");
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("hdm_transferoutbill", id, "attachmentpanel");
        List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
        attachmentData.addAll(attachments);
        attachmentPanel.bindData(attachmentData);
    }

}
