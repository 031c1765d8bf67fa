/*
 * Form plugin for the transfer-out bill edit page, which intercepts the "unsubmit" operation and
 * replaces it with a confirmed two-step flow. beforeDoOperation checks that the bill still exists
 * and runs unsubmit validation. If validation passes, it cancels the form operation and raises an
 * OK/Cancel prompt with callback id "callback_unsubmit". confirmCallBack then performs the
 * unsubmit through the operation service, reports the outcome and refreshes the page. The other
 * handlers open the termination dialog or switch to view mode after a successful operation, stamp
 * the originator on new bills, and append stored attachments after data binding.
 */
package kd.hr.hdm.formplugin.transfer.web.billout;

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
import kd.hr.hdm.formplugin.transfer.web.billin.TransferInBillEdit;

/**
 * 调动流程调出单编辑页面
 */
public class TransferOutBillEdit extends HRCoreBaseBillEdit {
    /**
     * Logger used by confirmCallBack to time the unsubmit call and to record the error details
     * when it fails.
     */
    private static final Log LOGGER = LogFactory.getLog(TransferInBillEdit.class);

    /**
     * beforeDoOperation 事件
     *
     * @param args beforeDoOperation事件参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The event source is cast to FormOperate to read which operation fired; only "unsubmit"
        // gets special handling, and every other key passes through with just the base class
        // behaviour.
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        FormShowParameter param = this.getView().getFormShowParameter();
        Map<String, Object> customParams = param.getCustomParams();
        // menuflag is taken from the page's custom parameters first and derived from the view only
        // when missing or empty; it is passed to the unsubmit validator.
        String menuflag = (String) customParams.get("menuflag");
        if (ObjectUtils.isEmpty(menuflag)) {
            menuflag = TransferCommonUtil.getMenuflagStr(this.getView());
        }
        String originator = (String) this.getModel().getValue("originator");
        long pkid = (long) this.getModel().getValue("id");

        // Re-reads the stored bill by primary key rather than trusting the loaded model, so a bill
        // deleted since the page opened is caught before unsubmit.
        DynamicObject dynamicObject = TransferBillRepository.getInstance().queryOne("auditstatus", pkid);
        String auditStatus = "";

        if (HRStringUtils.equals(operateKey, "unsubmit")) {
            if (ObjectUtils.isEmpty(dynamicObject)) {
                this.getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "TransferOutBillEdit_5", "hr-hdm-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            auditStatus = dynamicObject.getString("auditstatus");
            DynamicObject dataEntity = this.getModel().getDataEntity();
            // The validator works on lists, so the current entity is wrapped in a one-element list
            // and the single resulting DataDiv is read at index 0.
            List<DataDiv> dataDivs = ITransferValidatorService.getInstance().batchUnsubmitValidate(Collections.singletonList(dataEntity), menuflag);

            ValidateContext validatorContext = dataDivs.get(0).getValidatorContext();
            // Any recorded validation entry blocks unsubmit, and all messages are joined by
            // map2String into one notification.
            if (validatorContext.getValidateResult().size() > 0) {
                this.getView().showErrorNotification(validatorContext.map2String());
                args.setCancel(true);
                return;
            }

            // The operation is cancelled even when validation passes, because the real unsubmit is
            // run later from confirmCallBack only if the user confirms; without this cancel it
            // would run before the prompt is answered.
            args.setCancel(true);
            this.getView().showConfirm(ResManager.loadKDString("撤销后流程将回到待调出部门提交，是否继续?", "TransferOutBillEdit_2", "hr-hdm-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener("callback_unsubmit", this));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Follow-up actions run only when an operation result exists and reports success; failed
        // operations leave the page as it is.
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            FormOperate operate = (FormOperate) args.getSource();
            String operateKey = operate.getOperateKey();
            long billId = (long) this.getModel().getValue("id");
            if (HRStringUtils.equals(operateKey, "donothing_termination")) {
                // Termination opens the "hdm_transferterminate" form as a modal for this bill id,
                // passing "out" to the helper.
                TransferPageUtil.showFormViewOfModal(getView(), "hdm_transferterminate", billId, "out");
            } else if (HRStringUtils.equals(operateKey, "save")) {
                // After a successful save the page switches to view status and refreshes, so it
                // shows the stored data read-only.
                this.getView().setStatus(OperationStatus.VIEW);
                this.getView().invokeOperation("refresh");
            }
        }
    }

    /**
     * beforeBindData 事件
     *
     * @param arg beforeBindData事件参数
     */
    @Override
    public void beforeBindData(EventObject arg) {
        super.beforeBindData(arg);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // Only new bills get the OUT originator; this is the value TransferOutBillList's filter
        // matches on to include bills raised from this side.
        if (TransferJudgementUtil.ADDNEW.test(status)) {
            this.getModel().setValue("originator", TransferOriginatorEnum.OUT.getOriginator());
        }
    }

    /**
     * 弹出框回调
     *
     * @param messageBoxClosedEvent 弹出框传入参数
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);

        // Reacts only to the prompt raised in beforeDoOperation and only when the result is Yes;
        // any other answer or dialog leaves the bill untouched.
        if ("callback_unsubmit".equals(messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {

            OperationServiceImpl operationService = new OperationServiceImpl();
            Object[] objects = {this.getModel().getValue("id")};
            LOGGER.info("unsubmit invoke start:[{}]", System.currentTimeMillis());
            // Since the form operation was cancelled, the unsubmit is executed here by the
            // operation service on the "hdm_transferoutbill" entity for the current bill id.
            OperationResult operationResult = operationService.localInvokeOperation("unsubmit",
                    "hdm_transferoutbill", objects, OperateOption.create());
            LOGGER.info("unsubmit invoke end:[{}]", System.currentTimeMillis());

            if (operationResult.isSuccess()) {
                this.getView().showSuccessNotification(ResManager.loadKDString("撤销成功。", "TransferOutBillEdit_4", "hr-hdm-formplugin", new Object[0]));
                LOGGER.info("transfer unsubmit success.");
            } else {
                String message = "";

                try {
                    LOGGER.error("transfer unsubmit fail1 ： {}", operationResult.getAllErrorOrValidateInfo());
                    LOGGER.error("transfer unsubmit fail2 ： {}", operationResult.getAllErrorInfo());
                    // Shows the first error or validation message. If that list is empty, get(0)
                    // throws and the catch substitutes a generic failure text.
                    message = operationResult.getAllErrorOrValidateInfo().get(0).getMessage();
                } catch (Exception ex) {
                    message = ResManager.loadKDString("工作流撤销失败，请联系管理员。", "TransferOutBillEdit_6", "hr-hdm-formplugin", new Object[0]);
                    LOGGER.error("transfer unsubmit fail3 ： {}", ex.getMessage());
                }
                this.getView().showErrorNotification(message);
            }
            // The refresh runs whether the unsubmit succeeded or failed, so the page always
            // reloads the stored state afterwards.
            this.getView().invokeOperation("refresh");
            this.getView().sendFormAction(getView());
        }

    }

    /**
     * afterBindData 事件
     *
     * @param e afterBindData事件参数
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Attachments are loaded after binding, keyed by the bill's primary key.
        initAttachment(this.getModel().getDataEntity().getPkValue());
    }

    /**
     * Fetches the attachments stored for this id under the panel key "attachmentpanel" for the
     * entity name given below. It appends them to the panel's current data and rebinds the panel.
     */
    private void initAttachment(Object id) {
        AttachmentPanel attachmentPanel = this.getControl("attachmentpanel");
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("hdm_transferinbill", id,
                "attachmentpanel");
        List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
        attachmentData.addAll(attachments);
        attachmentPanel.bindData(attachmentData);
    }
}
