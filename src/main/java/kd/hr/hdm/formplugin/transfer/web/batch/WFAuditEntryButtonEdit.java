/*
 * Controls toolbar visibility for the batch transfer bill when it is shown inside the "wftask"
 * workflow application. It first hides the close, "baritemap" and modify buttons, then shows some
 * of them again depending on the view status and "auditstatus". Outside "wftask" the buttons are
 * left unchanged.
 */
package kd.hr.hdm.formplugin.transfer.web.batch;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.TransferJudgementUtil;

/**
 *  desc:批量调动（新）-流程查看页面
 */
public class WFAuditEntryButtonEdit extends HRCoreBaseBillEdit {
    private static final String BAR_MODIFY = "bar_modify";
    private static final String BARITEMAP = "baritemap";

    /**
     * 数据绑定完成后触发事件 -控制按钮显示
     */
    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        String appId = view.getFormShowParameter().getAppId();
        String auditStatus = (String) model.getValue("auditstatus");
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        // 工作流组件的appId -> wftask
        if ("wftask".equals(appId)) {
            // 按钮不可见
            view.setVisible(Boolean.FALSE, new String[] { "donothing_close", BARITEMAP, BAR_MODIFY });

            if (TransferJudgementUtil.VIEW.test(operationStatus)) {
                // In view mode, only audit status "D" or "B" brings back the modify button. Every
                // other status shows close alone.
                if ("D".equals(auditStatus) || "B".equals(auditStatus)) {
                    // 显示关闭和修改按钮
                    view.setVisible(Boolean.TRUE, new String[] { "donothing_close", BAR_MODIFY });
                } else {
                    // 仅显示关闭按钮
                    view.setVisible(Boolean.TRUE, new String[] { "donothing_close" });
                }
            } else {
                // 非查看状态，显示关闭按钮和 baritemap
                view.setVisible(Boolean.TRUE, new String[] { "donothing_close", BARITEMAP });
            }
        }
    }

}
