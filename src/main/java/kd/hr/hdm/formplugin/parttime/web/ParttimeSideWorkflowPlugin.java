/*
 * Hides the right main panel on every data bind in which the bill is opened for audit viewing.
 */
package kd.hr.hdm.formplugin.parttime.web;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.TransferCommonUtil;

/**
 * @Description: 兼职申请单审批流程
 */
public class ParttimeSideWorkflowPlugin extends HRCoreBaseBillEdit {

    /**
     * 右侧主面板
     */
    private static final String RIGHT_MAIN_PANEL = "rightmainpanel";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setWorkflowVisible();
    }

    /**
     * 审批查看时隐藏右侧主面板
     */
    private void setWorkflowVisible() {
        // Decided by TransferCommonUtil from the current view; outside audit view the panel's
        // visibility is left unchanged.
        boolean auditView = TransferCommonUtil.isAuditView(getView());
        if (auditView) {
            this.getView().setVisible(Boolean.FALSE, new String[]{RIGHT_MAIN_PANEL});
        }
    }
}
