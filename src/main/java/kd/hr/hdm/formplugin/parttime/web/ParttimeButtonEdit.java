/*
 * Shows only the toolbar buttons that fit the bill's status and whether the form is in view or
 * edit mode. After each data bind, and after most operations, every managed button is hidden first
 * and then the list for the current billstatus is shown, so a button left out of a status list
 * stays hidden. Approved bills also depend on parttimestatus and on whether a workflow exists.
 * Bills awaiting resubmission in view mode are switched to view bill status as well.
 */
package kd.hr.hdm.formplugin.parttime.web;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * 兼职申请单单据按钮动态显示
 *
 */
public class ParttimeButtonEdit extends HRCoreBaseBillEdit {
    /**
     * 暂存状态-编辑态下按钮
     */
    private static final List<String> BUTTON_LIST_TEMPORARYSTORAGE_EDIT =
            Arrays.asList("bar_save", "bar_submit", "bar_submiteffect", "bar_close");
    /**
     * 暂存状态-查看态下的按钮
     */
    private static final List<String> BUTTON_LIST_TEMPORARYSTORAGE_VIEW =
            Arrays.asList("bar_modify", "bar_submit", "bar_submiteffect", "bar_close");

    /**
     * 待重新提交-查看态下的按钮
     */
    private static final List<String> BUTTON_LIST_TORESUBMIT_VIEW =
            Arrays.asList("bar_modify", "bar_submit", "bar_discard", "bar_viewflowchart", "bar_close");
    /**
     * 待重新提交-编辑态下的按钮
     */
    private static final List<String> BUTTON_LIST_TORESUBMIT_EDIT =
            Arrays.asList("bar_save", "bar_submit", "bar_close");
    /**
     * 已提交
     */
    private static final List<String> BUTTON_LIST_SUBMIT =
            Arrays.asList("bar_unsubmit", "bar_discard", "bar_viewflowchart", "bar_close");
    /**
     * 审批通过/待生效
     */
    private static final List<String> BUTTON_LIST_TOBE_EFFECT = Arrays.asList("bar_discard", "bar_viewflowchart", "bar_close");

    /**
     * 审批通过/兼职生效/生效失败
     */
    private static final List<String> BUTTON_LIST_FINNISH = Arrays.asList("bar_viewflowchart", "bar_close");
    /**
     * 默认按钮列表-查看关闭
     */
    private static final List<String> BUTTON_LIST_DEFAULT = Collections.singletonList("bar_close");
    /**
     * 兼职申请单操作按钮全集
     */
    private static final List<String> BUTTON_LIST_ALL =
            Arrays.asList("bar_save", "bar_modify", "bar_submit", "bar_submiteffect", "bar_viewflowchart", "bar_unsubmit",
                    "bar_discard");

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // Runs on every bind, so opening or refreshing the bill recomputes the buttons from the
        // loaded status.
        setButtonVisible();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs event) {
        super.afterDoOperation(event);
        String operateKey = event.getOperateKey();
        OperationResult operationResult = event.getOperationResult();
        // A failed close or viewflowchart leaves the buttons as they are; every other operation,
        // successful or not, recomputes them from the current model.
        if ((HRStringUtils.equals("close", operateKey) || HRStringUtils.equals("viewflowchart", operateKey))
                && !operationResult.isSuccess()) {
            return;
        }
        setButtonVisible();
        if (StringUtils.equals(operateKey, "submiteffect")) {
            // Hidden after setButtonVisible, so this overrides any status list that showed the
            // flow chart button.
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_viewflowchart", "rightmainpanel"});
        }
    }

    /**
     * bar_close is not in BUTTON_LIST_ALL, so it is never hidden here, and every status list still
     * names it.
     */
    private void setButtonVisible() {
        // 先全部隐藏
        setAllButtonInvisible(BUTTON_LIST_ALL);
        // 显示按钮
        partTimeBillStatusHandle();
    }

    /**
     * @Description: 根据不同兼职申请单状态判断显示的按钮
     */
    private void partTimeBillStatusHandle() {
        // 单据状态
        String billStatus = (String) getModel().getValue("billstatus");
        // Read as a Boolean and used only in the approved case, to toggle the flow chart button.
        Boolean isExistWorkFlow = (Boolean) getModel().getValue("isexistsworkflow");
        // Statuses A, B, D, G, C, E and F each have a case; any other value shows only close.
        switch (billStatus) {
            case "A":
                // 暂存状态
                setTemporaryStorageButtonVisibility();
                break;
            case "B":
            case "D":
                // 已提交/审批中 （按钮一样）
                setAllButtonVisible(BUTTON_LIST_SUBMIT);
                break;
            case "G":
                // 待重新提交
                setReSubmitButtonVisibility();
                break;
            case "C":
                // 审批通过
                setAuditedButtonVisibility();
                // Applied after setAuditedButtonVisibility, so the workflow flag decides the flow
                // chart button for approved bills, even where the finished list shows it.
                this.getView().setVisible(isExistWorkFlow, new String[]{"bar_viewflowchart"});
                break;
            case "E":
            case "F":
                // 兼职生效/生效失败。 均为审批完成
                setAllButtonVisible(BUTTON_LIST_FINNISH);
                break;
            default:
                // 默认仅显示关闭
                setAllButtonVisible(BUTTON_LIST_DEFAULT);
                break;
        }
    }

    /**
     * @Description: 暂存-的按钮显示。
     */
    private void setTemporaryStorageButtonVisibility() {
        // View mode offers modify; any other mode, such as add or edit, offers save.
        OperationStatus formStatus = getView().getFormShowParameter().getStatus();
        if (OperationStatus.VIEW == formStatus) {
            // 查看态-暂存单据
            setAllButtonVisible(BUTTON_LIST_TEMPORARYSTORAGE_VIEW);
        } else {
            // 编辑态-暂存单据
            setAllButtonVisible(BUTTON_LIST_TEMPORARYSTORAGE_EDIT);
        }
    }

    /**
     * @Description: 审批通过-的按钮显示。
     */
    private void setAuditedButtonVisibility() {
        String partTimeStatus = (String) getModel().getValue("parttimestatus");
        // Only parttimestatus 0 keeps discard available; any other value, null included, falls to
        // the finished list.
        if (StringUtils.equals(partTimeStatus, "0")) {
            // 待生效
            setAllButtonVisible(BUTTON_LIST_TOBE_EFFECT);
        } else {
            // 已生效（审批完成）
            setAllButtonVisible(BUTTON_LIST_FINNISH);
        }
    }

    /**
     * @Description: 待重新提交-的按钮显示。
     */
    private void setReSubmitButtonVisibility() {
        OperationStatus formStatus = getView().getFormShowParameter().getStatus();
        if (OperationStatus.VIEW == formStatus) {
            // 待重新提交-查看态显示
            setAllButtonVisible(BUTTON_LIST_TORESUBMIT_VIEW);
            // 单据设为查看状态
            ((IBillView) this.getView()).setBillStatus(BillOperationStatus.VIEW);
        } else {
            // 待重新提交-编辑态显示
            setAllButtonVisible(BUTTON_LIST_TORESUBMIT_EDIT);
        }
    }

    /**
     * Each button key is sent to setVisible in its own one-element array.
     */
    private void setAllButtonInvisible(List<String> buttonList) {
        buttonList.stream().forEach(button -> this.getView().setVisible(Boolean.FALSE, new String[]{button}));
    }

    private void setAllButtonVisible(List<String> buttonList) {
        buttonList.stream().forEach(button -> this.getView().setVisible(Boolean.TRUE, new String[]{button}));

    }
}
