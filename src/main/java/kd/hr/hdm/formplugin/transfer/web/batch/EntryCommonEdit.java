/*
 * Form plugin for a batch transfer bill with a grid of people. Field changes go to a shared entry
 * handler, unless a web API view has set the model to skip reloading. Adding or importing people
 * is refused until a personnel management organization is chosen. A row just added is removed
 * again when the user lacks the add-person permission, and on each kept new row a fixed set of
 * transfer fields is disabled, as row 0 is when a new bill is created.
 */
package kd.hr.hdm.formplugin.transfer.web.batch;

import java.util.Arrays;
import java.util.EventObject;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillViewForWebApi;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.business.domain.transfer.repository.PermissionRepository;
import kd.hr.hdm.formplugin.transfer.web.common.TransferBillPropChangedEdit;
import kd.hr.hdm.formplugin.transfer.web.common.propertychange.EntryPropertyChangedHandler;

public class EntryCommonEdit extends HRCoreBaseBillEdit {

    private static final Log LOGGER = LogFactory.getLog(TransferBillPropChangedEdit.class);

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IFormView view = this.getView();
        if (view instanceof BillViewForWebApi){
            Object variable = view.getModel().getContextVariable("IGNORE_RELOADDATAMODEL");
            // A missing context variable counts as FALSE, so only an explicit Boolean TRUE skips
            // the handler; other views always reach it.
            if (Optional.ofNullable(variable)
                    .orElse(Boolean.FALSE)
                    .equals(Boolean.TRUE)){
                return;
            }
        }
        final IDataModel model = this.getModel();
        try {
            // The handler returns a consumer for this change, which is applied to the view and
            // model; any exception is logged with its stack trace and swallowed, so a failing
            // handler never aborts the change.
            EntryPropertyChangedHandler.getInstance().propertyChange(e).accept(view, model);
        } catch (Exception exception) {
            LOGGER.error(exception.getMessage());
            LOGGER.error(Arrays.toString(exception.getStackTrace()));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (HRStringUtils.equals(operateKey, "importentry")
                || HRStringUtils.equals(operateKey, "newentry")) {
            Object org = getModel().getValue("org");
            // Both operations are cancelled while org is empty, and the message names which one
            // was attempted: importing people or adding people.
            if (HRObjectUtils.isEmpty(org)) {
                String errorNotification = HRStringUtils.equals(operateKey, "importentry")
                        ? ResManager.loadKDString("请先录入人事管理组织，再引入人员", "EntryCommonEdit_0", "hr-hdm-formplugin", new Object[0])
                        : ResManager.loadKDString("请先录入人事管理组织，再添加人员", "EntryCommonEdit_1", "hr-hdm-formplugin", new Object[0]);
                this.getView().showErrorNotification(errorNotification);
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate operate = (FormOperate)afterDoOperationEventArgs.getSource();
        String operateKey = operate.getOperateKey();
        DynamicObjectCollection entryEntity = (DynamicObjectCollection)this.getModel().getValue("entryentity");
        // Size is read before the permission check, and the new row is taken to be the last one,
        // so with 3 rows it is index 2.
        int size = entryEntity.size();
        boolean keyEquals = HRStringUtils.equals("newentry", operateKey);
        if (keyEquals) {
            // 批量调动单详情新增人员操作权限
            boolean hasPerm = PermissionRepository.getInstance().checkOperatePermission("hdm_transferbatchentry", "QXX0002");
            if (!hasPerm) {
                // Without the add-person permission the row just appended by newentry is deleted
                // again and no fields are disabled.
                getModel().deleteEntryRow("entryentity", entryEntity.size() - 1);
                return;
            }
        }
        // Row 0 is handled by afterCreateNewData, so only later rows, at index size - 1, are
        // disabled here.
        if (keyEquals && size > 1) {
            this.afterCreateNewDataForEntry(size - 1);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        this.afterCreateNewDataForEntry(0);
    }

    private void afterCreateNewDataForEntry(int rowIndex) {
        this.getView().setEnable(Boolean.FALSE, rowIndex, new String[]{
                "acompany", "aposition", "aorg", "astposition", "abaselocation", "transferreason"
                , "plandate", "transferoutlastdate", "description", "persongrouppanelap", "arealitysuperior"
                , "amanagescope", "postpattern", "workingplan", "affaction"});
    }
}
