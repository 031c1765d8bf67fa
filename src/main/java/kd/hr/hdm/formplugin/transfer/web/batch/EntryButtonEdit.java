/*
 * Sets which toolbar buttons are visible on the detail card of one transfer entry inside a batch
 * bill. After binding, all three buttons (close, baritemap, modify) are hidden. Some are then
 * shown again depending on this form's status, whether the record has an id, its transferstatus,
 * and the status of the parent batch bill form. The final billstatus check runs after the branches
 * and can add the modify button to whatever they showed.
 */
package kd.hr.hdm.formplugin.transfer.web.batch;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.enums.TransferStatusEnum;
import kd.hr.hdm.common.transfer.util.TransferJudgementUtil;

/**
 * hdm-调员明细标签页卡片插件
 *
 */

public class EntryButtonEdit extends HRCoreBaseBillEdit {
    private static final String BAR_MODIFY = "bar_modify";
    private static final String BARITEMAP = "baritemap";

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        IDataModel model = this.getModel();

        IFormView view = this.getView();
        // 隐藏关闭按钮,修改按钮
        Object pkid = model.getValue("id");
        String transferStatus = (String)model.getValue("transferstatus");
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        // Everything is hidden first, so each branch below only needs to show the buttons it
        // wants.
        view.setVisible(Boolean.FALSE, new String[] {"donothing_close", BARITEMAP, BAR_MODIFY});

        IFormView parentView = view.getParentView();
        // The parent's status decides edit rights; the card must be opened from a parent view.
        OperationStatus parentStatus = parentView.getFormShowParameter().getStatus();
        if (TransferJudgementUtil.ADDNEW.test(operationStatus) || TransferJudgementUtil.VIEW.test(operationStatus)) {
            // A record without an id, either null or 0, is unsaved, so close and baritemap are
            // shown.
            if (pkid == null || (long)pkid == 0L) {
                // 新增,查看
                view.setVisible(Boolean.TRUE, new String[] {"donothing_close", BARITEMAP});
            } else {
                // Modify appears only for an entry still in TO_TRANSFER status while the parent
                // bill is in edit status; otherwise only close is shown.
                if (pkid != null && transferStatus.equals(TransferStatusEnum.TO_TRANSFER.getStatus())
                    && TransferJudgementUtil.EDIT.test(parentStatus)) {
                    view.setVisible(Boolean.TRUE, new String[] {"donothing_close", BAR_MODIFY});
                } else {
                    view.setVisible(Boolean.TRUE, new String[] {"donothing_close"});
                }
            }

        } else {
            // Any status other than add-new or view shows close and baritemap.
            view.setVisible(Boolean.TRUE, new String[] {"donothing_close", BARITEMAP});
        }
        String value = (String)model.getValue("billstatus");
        // Applied after the branches: when billstatus is "G" and the parent is in edit status,
        // modify is shown as well as whatever the branches already made visible.
        if (value.equals("G") && TransferJudgementUtil.EDIT.test(parentStatus)) {
            view.setVisible(Boolean.TRUE, new String[] {"donothing_close", BAR_MODIFY});
        }

    }


}
