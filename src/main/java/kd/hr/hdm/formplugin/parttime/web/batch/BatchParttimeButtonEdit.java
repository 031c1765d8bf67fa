/*
 * Controls only button visibility on the batch part-time bill and never changes bill data. After
 * data binding it first hides every key in BUTTON_LIST_ALL. It then shows the list that matches
 * the bill status and, for statuses A and G, also the form's operation status. For status C it
 * also shows the entry-terminate button when some entry is still in part-time status "0". Buttons
 * outside BUTTON_LIST_ALL are never touched, and an unmatched status leaves all listed buttons
 * hidden.
 */
package kd.hr.hdm.formplugin.parttime.web.batch;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hdm.common.transfer.util.TransferJudgementUtil;

/**
 * 只控制按钮显隐，不操作单据
 */
public class BatchParttimeButtonEdit extends HRCoreBaseBillEdit {

    /***** 按钮 *****/
    // 修改
    private final static String BAR_MODIFY = "barmodify";
    // 提交并生效
    private final static String BAR_SUBMITEFFECT = "bar_submiteffect";
    // 引入人员
    private static final String BAR_IMPORTENTRY = "importentry";
    // 选择人员
    private static final String BAR_NEWENTRY = "newentry";
    // 删除分录
    private static final String BAR_DELETEENTRY = "deleteentry";
    // 分录终止
    private static final String BAR_TERMINATE = "bar_terminate";

    /*** 待设置按钮集合 */
    private static final List<String> BUTTON_LIST_ALL = Arrays.asList(
            BAR_IMPORTENTRY, BAR_NEWENTRY, BAR_DELETEENTRY, BAR_MODIFY,
            BAR_SUBMITEFFECT,
            "bar_save",
            "bar_submit",
            "bar_unsubmit",
            "donothing_close",
            "bar_termination",
            "bar_viewflowchart",
            BAR_TERMINATE
    );

    //暂存(新建)
    private static final List<String> BUTTON_LIST_ADD_ADDNEW = Arrays.asList(
            BAR_IMPORTENTRY, BAR_NEWENTRY, BAR_DELETEENTRY,
            "bar_save",
            "donothing_close"
    );

    //暂存(查看)
    private static final List<String> BUTTON_LIST_ADD_VIEW = Arrays.asList(
            BAR_MODIFY,
            "bar_submit",
            BAR_SUBMITEFFECT,
            "donothing_close"
    );

    //暂存(编辑)
    private static final List<String> BUTTON_LIST_ADD_EDIT = Arrays.asList(
            BAR_IMPORTENTRY, BAR_NEWENTRY, BAR_DELETEENTRY,
            "bar_save",
            "donothing_close"
    );

    /*** 已提交 */
    private static final List<String> BUTTON_LIST_SUBMIT = Arrays.asList(
            "bar_unsubmit",
            "donothing_close",
            "bar_termination",
            "bar_viewflowchart",
            BAR_TERMINATE
    );

    /*** 待重新提交（非编辑态） */
    private static final List<String> BUTTON_LIST_TO_RESUBMIT = Arrays.asList(
            BAR_MODIFY,
            "bar_submit",
            "donothing_close",
            BAR_TERMINATE
    );

    /*** 待重新提交（编辑态） */
    private static final List<String> BUTTON_LIST_TO_RESUBMIT_EDIT = Arrays.asList(
            BAR_IMPORTENTRY,
            "bar_save",
            "donothing_close"
    );

    /*** 审核中 */
    private static final List<String> BUTTON_LIST_AUDITING = Arrays.asList(
            "bar_unsubmit",
            "bar_termination",
            "bar_viewflowchart",
            "donothing_close",
            BAR_TERMINATE
    );

    /*** 已生效 */
    private static final List<String> BUTTON_LIST_AUDITED = Arrays.asList(
            "donothing_close",
            "bar_viewflowchart"
    );

    /*** 被驳回 */
    private static final List<String> BUTTON_LIST_REJECTED = Arrays.asList(
            "donothing_close",
            "bar_viewflowchart"
    );

    /*** 已作废 */
    private static final List<String> BUTTON_LIST_ABANDON = Arrays.asList(
            "donothing_close",
            "bar_viewflowchart"
    );


    /**
     * Runs after data binding, so billstatus, the form's operation status and the entry rows are
     * all available.
     */
    @Override
    public void afterBindData(EventObject event) {

        super.afterBindData(event);

        this.setButtonVisible();

    }

    /**
     * Hiding every listed button first and then showing one state's list makes that list the only
     * source of visible buttons; reversing the two calls would leave everything hidden.
     */
    private void setButtonVisible() {
        // 控制全局按钮默认不可见
        this.setAllButtonInvisible(BUTTON_LIST_ALL);


        //获取单据状态
        this.BillStatusHandle();

    }



    /**
     * 获取单据状态
     */
    private void BillStatusHandle() {
        String billStatus = (String) this.getModel().getValue("billstatus");
        // 获取form上的状态
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        // Status codes as the lists use them: A draft, B submitted, G awaiting resubmission, D
        // under audit, C effective, E rejected, F void; any other code falls to default.
        switch (billStatus) {
            // A draft picks a list by operation status: ADDNEW gives import, select, delete
            // entries, save and close; VIEW gives modify, submit, submit-and-effect and close; any
            // other status gets the same buttons as ADDNEW.
            case "A":
                //新建
                if (TransferJudgementUtil.ADDNEW.test(operationStatus)) {
                    // 控制按钮显隐
                    this.setAllButtonVisible(BUTTON_LIST_ADD_ADDNEW);
                }
                //查看
                else if (TransferJudgementUtil.VIEW.test(operationStatus)) {
                    // 控制按钮显隐
                    this.setAllButtonVisible(BUTTON_LIST_ADD_VIEW);
                }
                //编辑
                else {
                    // 控制按钮显隐
                    this.setAllButtonVisible(BUTTON_LIST_ADD_EDIT);
                }

                break;
            case "B":
                // 控制按钮显隐
                this.setAllButtonVisible(BUTTON_LIST_SUBMIT);
                break;
            case "G":
                // Only EDIT status allows importing and saving; any other operation status offers
                // modify, submit and entry termination instead.
                if (TransferJudgementUtil.EDIT.test(operationStatus)) {
                    //编辑
                    // 控制按钮显隐
                    this.setAllButtonVisible(BUTTON_LIST_TO_RESUBMIT_EDIT);
                } else {
                    // 控制按钮显隐
                    this.setAllButtonVisible(BUTTON_LIST_TO_RESUBMIT);
                }
                break;
            case "D":
                // 控制按钮显隐
                this.setAllButtonVisible(BUTTON_LIST_AUDITING);
                break;
            // An effective bill shows only close and the flow chart; entry termination is added
            // afterwards if some entry is still active.
            case "C":
                // 控制按钮显隐
                this.setAllButtonVisible(BUTTON_LIST_AUDITED);

                // 控制分录终止按钮显隐
                this.setTerminateButton();
                break;
            case "E":

                // 控制按钮显隐
                this.setAllButtonVisible(BUTTON_LIST_REJECTED);
                break;
            case "F":
                // 控制按钮显隐
                this.setAllButtonVisible(BUTTON_LIST_ABANDON);
                break;
            // An unmatched status keeps every button from BUTTON_LIST_ALL hidden.
            default:
                break;
        }
    }

    /**
     * 控制分录终止按钮显隐
     */
    private void setTerminateButton() {
        // Reads the entry rows of the bound bill; an empty collection leaves the terminate button
        // hidden.
        DynamicObjectCollection entryentities = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // 只要有一条兼职中的兼职数据, 就显示分录终止
        Optional<DynamicObject> any = entryentities.stream().filter(dy -> "0".equals(dy.getString("parttimestatus")) ).findAny();
        // One entry with parttimestatus "0" is enough: statuses "1", "0", "1" show the button,
        // while all "1" keep it hidden from the earlier hide-all step.
        if (any.isPresent()){
            this.getView().setVisible(Boolean.TRUE, BAR_TERMINATE);
        }
    }

    /**
     * 控制按钮不可见
     *
     * @param buttonList 按钮集合
     */
    private void setAllButtonInvisible(List<String> buttonList) {
        buttonList.stream().forEach(button -> {
            // 设置按钮不可见
            this.getView().setVisible(Boolean.FALSE, button);
        });
    }

    /**
     * 控制按钮可见
     *
     * @param buttonList 按钮集合
     */
    private void setAllButtonVisible(List<String> buttonList) {
        // Mirror of setAllButtonInvisible; it only makes buttons visible and never hides one
        // already shown in the same pass.
        buttonList.stream().forEach(button -> {
            // 设置按钮可见
            this.getView().setVisible(Boolean.TRUE, button);
        });
    }

}
