/*
 * Drives the first-level list of regularisation inquiry reminders. When the list is created, its
 * rows come from a custom data provider. Before the "regaskunsubmit" operation runs, the focused
 * row id is passed into it. "viewregask" opens the focused record in a modal read-only form. After
 * "regaskunsubmit", the shared parent helper handles the refresh.
 */
package kd.hr.hdm.formplugin.reg.web.workbench;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hdm.formplugin.reg.web.workbench.common.RegAskExamExpandItemsCommonPlugin;
import kd.hr.hdm.formplugin.reg.web.workbench.provider.RegAskItemsListDataProvider;

/**
 * description: 转正提醒管理一级页面
 *
 */
public class RegAskItemsPlugin extends RegAskExamExpandItemsCommonPlugin {

    @Override
    public void initialize() {
        super.initialize();
        BillList billList = this.getControl("billlistap");
        // Registered when the list is created, so its rows come from this provider instead of the
        // default query.
        billList.addCreateListDataProviderListener(args -> {
            args.setListDataProvider(new RegAskItemsListDataProvider());
        });
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (HRStringUtils.equals(operateKey, "regaskunsubmit")) {
            BillList billList = this.getControl("billlistap");
            // The focused row's primary key goes in as a string under "CURRENT_SELECT_ROW_ID", so
            // the withdrawal knows which row it acts on.
            operate.getOption().setVariableValue("CURRENT_SELECT_ROW_ID", billList.getFocusRowPkId().toString());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        BillList billList = this.getControl("billlistap");
        IFormView formView = this.getView();
        // Only these two keys are handled. Any other operation does nothing further here.
        switch (operateKey) {
            case "viewregask":
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("hdm_regaskview");
                formShowParameter.setStatus(OperationStatus.VIEW);
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                // The view form reads the record id from "detailsId", passed as the focused row's
                // key in string form.
                formShowParameter.setCustomParam("detailsId", billList.getFocusRowPkId().toString());
                formView.showForm(formShowParameter);
                break;
            case "regaskunsubmit":
                // The operation result is handed to the shared helper, which decides how to
                // refresh the views.
                super.unSubmitRefreshParentView(args.getOperationResult());
                break;
        }
    }
}
