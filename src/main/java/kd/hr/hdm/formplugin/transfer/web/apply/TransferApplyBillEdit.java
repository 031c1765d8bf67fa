/*
 * Adds form-level handling to the transfer application bill editor. Withdrawing a submission
 * happens in two steps. First, beforeDoOperation cancels the built-in unsubmit, rechecks the
 * stored bill status and asks for confirmation under the callback id callback_unsubmit. Then
 * confirmCallBack runs unsubmit on hdm_transferapply itself and refreshes the form. After a
 * successful save or submit the form switches to read-only and reloads, a successful termination
 * opens the termination dialog, and closing the form refreshes its parent view.
 */
package kd.hr.hdm.formplugin.transfer.web.apply;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;
import kd.hr.hdm.formplugin.transfer.web.billin.TransferInBillEdit;

public class TransferApplyBillEdit extends HRCoreBaseBillEdit {

    private static final Log LOGGER = LogFactory.getLog(TransferInBillEdit.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Reads the status from storage rather than from the model, so a bill deleted or changed
        // elsewhere since the page loaded is caught. The id must be a non-null Long for the
        // unboxing cast to succeed.
        long pkId = (long) getModel().getValue("id");
        DynamicObject dynamicObject = TransferBillRepository.getInstance().queryOne("billstatus", pkId);
        if (HRStringUtils.equals(operateKey, "unsubmit")) {
            // Cancelled unconditionally because the real unsubmit only runs from confirmCallBack
            // after the user agrees, so each early return below leaves the bill as it is.
            args.setCancel(true);
            if (ObjectUtils.isEmpty(dynamicObject)) {
                getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "TransferApplyBillEdit_0", "hr-hdm-formplugin", new Object[0]));
                return;
            }
            String billStatus = dynamicObject.getString("billstatus");
            // Only statuses B and D pass. For example, a bill in status A gets this error and no
            // confirmation is ever shown.
            if (!HRStringUtils.equals("B", billStatus) && !HRStringUtils.equals("D", billStatus)) {
                getView().showErrorNotification(ResManager.loadKDString("只可撤销审批状态=已提交/审核中的单据", "TransferApplyBillEdit_1", "hr-hdm-formplugin", new Object[0]));
                return;
            }
            getView().showConfirm(ResManager.loadKDString("撤销后流程将回到暂存状态，是否继续?", "TransferApplyBillEdit_2", "hr-hdm-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("callback_unsubmit", this));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Reached only after the operation reported success; the dialog receives the bill id and
        // the apply marker as its parameters.
        if (HRStringUtils.equals(operateKey, "donothing_termination")) {
            long billId = (long) getModel().getValue("id");
            TransferPageUtil.showFormViewOfModal(getView(),"hdm_transferterminate", Long.valueOf(billId),"apply");
        } else if (HRStringUtils.equals(operateKey, "save") || HRStringUtils.equals(operateKey, "submit")) {
            // Setting VIEW before the refresh makes the reloaded bill appear read-only after a
            // successful save or submit.
            getView().setStatus(OperationStatus.VIEW);
            getView().invokeOperation("refresh");
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Any other callback id, or any answer other than Yes, leaves the bill untouched.
        if ("callback_unsubmit".equals(messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            OperationServiceImpl operationService = new OperationServiceImpl();
            Object[] objects = new Object[]{getModel().getValue("id")};
            // Runs unsubmit on the current bill id with default options. Because beforeDoOperation
            // cancelled the form operation, this is the only place the withdrawal is carried out.
            OperationResult operationResult = operationService.localInvokeOperation("unsubmit", "hdm_transferapply", objects, OperateOption.create());
            if (operationResult.isSuccess()) {
                getView().showSuccessNotification(ResManager.loadKDString("撤销成功。", "TransferApplyBillEdit_3", "hr-hdm-formplugin", new Object[0]));
            } else {
                String message;
                try {
                    // Shows the first error or validation message. If that list is empty the get
                    // throws, and the generic workflow failure text is shown instead.
                    message = operationResult.getAllErrorOrValidateInfo().get(0).getMessage();
                } catch (Exception exception) {
                    message = ResManager.loadKDString("工作流撤销失败，请联系管理员。", "TransferApplyBillEdit_4", "hr-hdm-formplugin", new Object[0]);
                }
                getView().showErrorNotification(message);
            }
            // Refreshes whether or not the withdrawal succeeded, then sends the view's pending
            // actions so the reload reaches the page.
            getView().invokeOperation("refresh");
            getView().sendFormAction(getView());
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        IFormView view = getView();
        IFormView parentView = getView().getParentView();
        // A form opened without a parent view skips the parent refresh entirely.
        if (parentView != null) {
            parentView.invokeOperation("refresh");
            view.sendFormAction(parentView);
        }
    }
}
