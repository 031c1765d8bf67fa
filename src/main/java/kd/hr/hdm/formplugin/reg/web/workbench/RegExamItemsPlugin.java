/*
 * Drives the first-level list of exam reminders. When the list is created, its rows come from an
 * exam data provider. Before the "regexamunsubmit" operation runs, the focused row id is passed
 * into it. "viewregexam" opens the focused record in a modal read-only form, with an application
 * id for the permission check. After "regexamunsubmit", the shared parent helper handles the
 * refresh.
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
import kd.hr.hdm.formplugin.reg.web.workbench.provider.RegExamItemsListDataProvider;

/**
 * description: 考试提醒管理一级页面
 *
 */
public class RegExamItemsPlugin extends RegAskExamExpandItemsCommonPlugin {

    @Override
    public void initialize() {
        super.initialize();
        BillList billList = this.getControl("billlistap");
        // Set when the list is created, so its rows come from the exam provider instead of the
        // default query.
        billList.addCreateListDataProviderListener(args -> {
            args.setListDataProvider(new RegExamItemsListDataProvider());
        });
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (HRStringUtils.equals(operateKey, "regexamunsubmit")) {
            BillList billList = this.getControl("billlistap");
            // The focused row's key is passed as a string under "CURRENT_SELECT_ROW_ID", so the
            // withdrawal acts on that row.
            operate.getOption().setVariableValue("CURRENT_SELECT_ROW_ID", billList.getFocusRowPkId().toString());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        BillList billList = this.getControl("billlistap");
        IFormView formView = this.getView();
        // Only these two keys are handled. Other operations do nothing further here.
        switch (operateKey) {
            case "viewregexam":
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("hdm_regexamview");
                formShowParameter.setStatus(OperationStatus.VIEW);
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                // The view form reads the record id from "detailsId", passed as the focused row
                // key in string form.
                formShowParameter.setCustomParam("detailsId", billList.getFocusRowPkId().toString());
                // 权限校验所用应用
                formShowParameter.setCustomParam("checkRightAppId", "hpb");
                formView.showForm(formShowParameter);
                break;
            case "regexamunsubmit":
                // The operation result is passed to the shared helper, which refreshes the views.
                super.unSubmitRefreshParentView(args.getOperationResult());
                break;
        }
    }
}
