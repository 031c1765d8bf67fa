/*
 * Runs the termination dialog for a transfer bill or a transfer batch. Pressing OK is checked
 * first in beforeClick and carried out in click. The bill id and the "menuflag" custom parameter
 * from the opening page choose the path: "batch" uses batch lookup, validation and termination,
 * and any other flag uses single-bill handling. The pre-click check runs status validation, then a
 * data-scope rule, then an operation-permission check, and cancels the click with an error at the
 * first failure. On success the parent view is notified and refreshed, and the dialog closes.
 */
package kd.hr.hdm.formplugin.transfer.web.common;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.transfer.entity.DataDiv;
import kd.hr.hdm.common.parttime.entity.ValidateContext;
import kd.hr.hdm.business.domain.transfer.repository.PermissionRepository;
import kd.hr.hdm.business.domain.transfer.repository.TransferBillRepository;
import kd.hr.hdm.business.domain.transfer.service.ITransferBatchService;
import kd.hr.hdm.business.domain.transfer.service.ITransferOperationService;
import kd.hr.hdm.business.domain.transfer.service.ITransferValidatorService;
import kd.hr.hdm.business.domain.transfer.service.impl.TransferOperationServiceImpl;
import kd.hr.hdm.common.transfer.enums.TransferAppIdEnum;
import kd.hr.hdm.common.transfer.enums.TransferPermItermIdEnum;
import kd.hr.hdm.common.transfer.util.TransferPageHelperUtil;

/**
 * @Description: 调动单终止
 */

public class TransferTerminateEdit extends HRCoreBaseBillEdit {

    private static final Log logger = LogFactory.getLog(TransferTerminateEdit.class);

    /**
     * Key of the confirm button; registerListener, beforeClick and click all compare against it.
     */
    private static final String BTN_OK = "btnok";

    @Override
    public void registerListener(EventObject arg) {
        super.registerListener(arg);
        // Registering the button makes both beforeClick and click fire for it.
        this.addClickListeners(BTN_OK);

    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        String key = ((Control)evt.getSource()).getKey();
        if (HRStringUtils.equals(BTN_OK, key)) {
            // If this check cancels the event, click does not run, so termination is attempted
            // only after every check has passed.
            checkTermination(evt);
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control)evt.getSource()).getKey();
        if (HRStringUtils.equals(BTN_OK, key)) {
            // The cast requires getInstance to return this implementation class, whose termination
            // methods are called below; despite its name, the variable holds the operation
            // service.
            TransferOperationServiceImpl transferValidatorService =
                (TransferOperationServiceImpl)ITransferOperationService.getInstance();
            Long billId =
                HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("id"));
            String menuflag = (String)getView().getFormShowParameter().getCustomParam("menuflag");
            //执行终止操作
            Tuple<Boolean, String> termResult;
            logger.info("Transferbill terminate exec start.");
            if (HRStringUtils.equals("batch", menuflag)) {
                // With "batch", billId is taken as a batch id; in both branches the dialog's own
                // model is passed to the service along with the id.
                termResult = transferValidatorService.batchHandleTermination(billId, getModel());
            } else {
                termResult = transferValidatorService.handleTermination(billId, getModel());
            }
            logger.info("Transferbill terminate exec end.");
            // item1 false means termination failed and item2 holds the message; the dialog stays
            // open so the user sees it.
            if (!termResult.item1) {
                getView().showErrorNotification(termResult.item2);
                return;
            }
            IFormView view = getView();
            IFormView parentView = view.getParentView();
            // The success message goes to the parent view so it still shows after this dialog
            // closes.
            getView().getParentView()
                .showSuccessNotification(ResManager.loadKDString("终止成功。", "TransferTerminateEdit_0", "hr-hdm-formplugin", new Object[0]));
            parentView.invokeOperation("refresh");
            // Forwards the actions queued on the parent (notification and refresh) to the client
            // together with this response, before the dialog is closed.
            view.sendFormAction(parentView);
            getView().close();
        }
    }

    /**
     * Checks in a fixed order: status first, then data scope, then operation permission. It
     * returns at the first failure after showing an error and cancelling the click.
     */
    private void checkTermination(BeforeClickEvent evt) {
        String entityNumber = "";
        Long billId =
            HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("id"));
        String menuflag = (String)getView().getFormShowParameter().getCustomParam("menuflag");
        boolean statusValidate;
        String msg;
        if (HRStringUtils.equals(menuflag, "batch")) {
            DynamicObject dy =
                ITransferBatchService.getInstance().queryOne(TransferPageHelperUtil.BATCHQUERYFIELD, billId);
            DataDiv dataDiv = new DataDiv(dy, new ValidateContext());
            // The validator returns a predicate; when the test fails, the reasons are recorded in
            // the DataDiv's ValidateContext and map2String turns them into the message shown.
            statusValidate =
                ITransferValidatorService.getInstance().batchTransferTerminalValidate().test(dataDiv);
            msg = dataDiv.getValidatorContext().map2String();
        } else {
            DynamicObject dy =
                TransferBillRepository.getInstance().queryOne(TransferPageHelperUtil.QUERYFIELD, billId);
            String transferStatus = dy.getString("transferstatus");
            String transferEffectStatus = dy.getString("transfereffectstatus");
            DataDiv dataDiv = new DataDiv(dy, new ValidateContext());
            // For a single bill, the validator is built from the bill's transfer status and effect
            // status before it is tested against the record.
            statusValidate = ITransferValidatorService.getInstance()
                .terminalValidate(transferStatus, transferEffectStatus).test(dataDiv);
            msg = dataDiv.getValidatorContext().map2String();
        }

        if (!statusValidate) {
            getView().showErrorNotification(msg);
            evt.setCancel(true);
            return;
        }

        // Maps menuflag to the entity number used by both permission checks; an unknown flag
        // leaves the empty string.
        switch (menuflag) {
            case "in":
                entityNumber = "hdm_transferinbill";
                break;
            case "out":
                entityNumber = "hdm_transferoutbill";
                break;
            case "apply":
                entityNumber = "hdm_transferapply";
                break;
            case "batch":
                entityNumber = "hdm_transferbatch";
                break;
            default:
                break;
        }

        //数据范围校验
        if (!terminateDataRule(entityNumber, billId)) {
            // The error text for a failed data-scope check is chosen per menuflag, so in, out,
            // apply and batch pages each get their own wording.
            getView().showErrorNotification(TransferPermItermIdEnum.getTerminateMsg(menuflag));
            evt.setCancel(true);
            return;
        }
        //操作权限校验
        if (!PermissionRepository.getInstance().checkOperatePermission(entityNumber, "HRQXX0135")) {
            // Runs only after the data rule has passed; the method ends here whether or not it
            // cancels the click.
            getView().showErrorNotification(TransferPermItermIdEnum.getTerminateOperatePermMsg(menuflag));
            evt.setCancel(true);
        }
    }

    /**
     * Builds an "id in" filter with the single bill id and asks for data-rule results for the hdm
     * app and the terminate permission item. It returns the map entry stored under that same id,
     * or null if the map has none.
     */
    private Boolean terminateDataRule(String entityNumber, Long billId) {
        QFilter[] ids = new QFilter("id", "in", billId).toArray();
        Map<Object, Boolean> dataRuleMap = PermissionRepository.getInstance()
            .checkDataRule(TransferAppIdEnum.hdm.appId,
                entityNumber, TransferPermItermIdEnum.TERMINATE.itermId, ids);

        return dataRuleMap.get(billId);
    }

}
