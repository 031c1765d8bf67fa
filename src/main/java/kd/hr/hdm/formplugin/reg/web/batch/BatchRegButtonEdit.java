/*
 * Controls which toolbar buttons the batch regularization bill form shows after data binding.
 * Every button in the full list is hidden first. Then the list that matches the bill status code
 * is made visible, and for some codes the form's operation status also decides which list is used.
 * The status comes from the billstatus field and the operation status from the form show
 * parameter; an unmatched status leaves everything hidden. For approved bills, the entry rows
 * decide whether the discard button is added.
 */
package kd.hr.hdm.formplugin.reg.web.batch;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.reg.enums.RegBusinessStatusEnum;
import kd.hr.hdm.common.transfer.util.ObjectUtils;
import kd.hr.hdm.common.transfer.util.TransferJudgementUtil;

/**
 * @description 批量转正 卡片表单按钮显示控制
 */
public class BatchRegButtonEdit extends HRCoreBaseBillEdit {
    private static final String BAR_MODIFY = "barmodify";
    private static final String BAR_DISCARD = "bar_discard";
    private static final String BAR_SUBMITEFFECT = "bar_submiteffect";
    private static final String BAR_IMPORTENTRY = "importentry";
    private static final String BAR_NEWENTRY = "newentry";
    private static final String BAR_DELETEENTRY = "deleteentry";
    /**
     * Master list of every button this plugin touches. Because it is hidden in full first, each
     * status list only names what it shows. A button missing from here keeps whatever visibility
     * it already had.
     */
    private static final List<String> BUTTON_LIST_ALL = Arrays.asList(BAR_IMPORTENTRY, BAR_NEWENTRY, BAR_DISCARD, BAR_DELETEENTRY, BAR_MODIFY, BAR_SUBMITEFFECT,
            "bar_save", "bar_submit", "bar_unsubmit", "donothing_close", "bar_viewflowchart");
    /**
     * Draft ("A") opened as a new bill: entry import, add, delete, save and close, but no submit
     * yet.
     */
    private static final List<String> BUTTON_LIST_ADD_ADDNEW = Arrays.asList(BAR_IMPORTENTRY, BAR_NEWENTRY, BAR_DELETEENTRY, "bar_save",
            "donothing_close");
    /**
     * Draft opened read-only: modify to return to editing, plus submit, submit-effect and close.
     */
    private static final List<String> BUTTON_LIST_ADD_VIEW = Arrays.asList(BAR_MODIFY, "bar_submit", BAR_SUBMITEFFECT, "donothing_close");
    private static final List<String> BUTTON_LIST_ADD_EDIT = Arrays.asList(BAR_IMPORTENTRY, BAR_NEWENTRY, BAR_DELETEENTRY, "bar_save",
            "donothing_close");
    /**
     * Submitted ("B"): only unsubmit, discard, flow chart and close are offered.
     */
    private static final List<String> BUTTON_LIST_SUBMIT = Arrays.asList("bar_unsubmit", BAR_DISCARD, "donothing_close",
            "bar_viewflowchart");
    /**
     * Resubmit state ("G") outside edit mode; in edit mode the shorter list below applies,
     * allowing import and save only.
     */
    private static final List<String> BUTTON_LIST_TO_RESUBMIT = Arrays.asList(BAR_MODIFY, "bar_submit", BAR_DISCARD, "donothing_close",
            "bar_viewflowchart");
    private static final List<String> BUTTON_LIST_TO_RESUBMIT_EDIT = Arrays.asList(BAR_IMPORTENTRY, "bar_save", "donothing_close");
    private static final List<String> BUTTON_LIST_AUDITING = Arrays.asList("bar_unsubmit", BAR_DISCARD, "bar_viewflowchart",
            "donothing_close");
    /**
     * Approved bills show only close and flow chart unless the entry check adds discard through
     * the list below.
     */
    private static final List<String> BUTTON_LIST_AUDITED = Arrays.asList("donothing_close", "bar_viewflowchart");
    private static final List<String> BUTTON_LIST_AUDITED_TERMINATE = Arrays.asList("donothing_close", BAR_DISCARD, "bar_viewflowchart");
    /**
     * Rejected and abandoned bills share the same close and flow chart set.
     */
    private static final List<String> BUTTON_LIST_REJECTED = Arrays.asList("donothing_close", "bar_viewflowchart");
    private static final List<String> BUTTON_LIST_ABANDON = Arrays.asList("donothing_close", "bar_viewflowchart");

    @Override
    public void afterBindData(EventObject event) {
        // The parent binding runs first so the model values read below are already loaded.
        super.afterBindData(event);
        // 此处控制只读或者可视
        setButtonVisible();
    }

    /**
     * Order matters: showing before hiding would leave every button hidden.
     */
    private void setButtonVisible() {
        // 按钮一进入的时候，就先全部不可见
        setAllButtonInvisible(BUTTON_LIST_ALL);
        // 第二步处理页面状态
        BillStatusHandle();
    }

    private void BillStatusHandle() {
        String billStatus = (String) this.getModel().getValue("billstatus");
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        // 进入正常业务逻辑，到达页面后，进行按钮的状态变化
        switch (billStatus) {
            case "A":// -> 暂存
                // ADDNEW is tested before VIEW; any other operation status, such as EDIT, falls
                // through to the edit list.
                if (TransferJudgementUtil.ADDNEW.test(operationStatus)) {
                    setAllButtonVisible(BUTTON_LIST_ADD_ADDNEW);
                } else if (TransferJudgementUtil.VIEW.test(operationStatus)) {
                    setAllButtonVisible(BUTTON_LIST_ADD_VIEW);
                } else {
                    setAllButtonVisible(BUTTON_LIST_ADD_EDIT);
                }
                break;
            case "B":// -> 已提交
                setAllButtonVisible(BUTTON_LIST_SUBMIT);
                break;
            case "G":// -> 重新提交
                if (TransferJudgementUtil.EDIT.test(operationStatus)) {
                    setAllButtonVisible(BUTTON_LIST_TO_RESUBMIT_EDIT);
                } else {
                    setAllButtonVisible(BUTTON_LIST_TO_RESUBMIT);
                }
                break;
            case "D":// -> 审批中
                setAllButtonVisible(BUTTON_LIST_AUDITING);
                break;
            case "C":// -> 审批通过
                // 审批通过 按钮控制 部分同步时，作废按钮可见
                if (isAllSynched()) {
                    setAllButtonVisible(BUTTON_LIST_AUDITED_TERMINATE);
                } else {
                    setAllButtonVisible(BUTTON_LIST_AUDITED);
                }
                break;
            case "E":// -> 已驳回
                setAllButtonVisible(BUTTON_LIST_REJECTED);
                break;
            case "F":// -> 已作废
                setAllButtonVisible(BUTTON_LIST_ABANDON);
                break;
            default:
                break;
        }
    }

    private void setAllButtonInvisible(List<String> buttonList) {
        // Each button is set on its own call with a one-element array.
        buttonList.stream().forEach(button -> this.getView().setVisible(Boolean.FALSE, new String[] { button }));
    }

    private void setAllButtonVisible(List<String> buttonList) {
        buttonList.stream().forEach(button -> this.getView().setVisible(Boolean.TRUE, new String[] { button }));
    }

    /**
     * 判断分录下是否存在转正状态为待生效的人员
     *
     * @return 分录为空或存在转正待生效记录时返回 true
     */
    private boolean isAllSynched() {
        // Reads the entry rows of "entryentity"; an empty or missing collection returns true, so
        // an approved bill with no rows also shows discard.
        DynamicObjectCollection entryinfo = this.getModel().getEntryEntity("entryentity");
        if (ObjectUtils.isEmpty(entryinfo)) {
            return true;
        }
        // 分录下转正状态存在“转正待生效”情况，说明未完全同步
        List<DynamicObject> list =
                entryinfo.stream().filter(o -> RegBusinessStatusEnum.REG_PENDINGTOBEVALID.getCode().equals(o.getString("regstatus")))
                        .collect(Collectors.toList());
        // True as soon as at least one row's regstatus equals the pending code.
        return list.size() > 0;
    }

}
