/*
 * Fills page labels and shows validation outcomes on a form view. showPersonCard copies four
 * values from a person map into fixed labels through TransferPageUtil. showWarnConfirmOrErrorMsg
 * picks either an error notification or a confirm box, based on a DataValidate.
 */
package kd.hr.hdm.common.parttime.util;

import java.util.Map;

import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.hr.hdm.common.parttime.entity.DataValidate;
import kd.hr.hdm.common.transfer.util.TransferPageUtil;

/**
 * 兼职页面工具
 */
public final class ParttimeUtils {

    private ParttimeUtils() {
    }

    /**
     * 人员卡片：姓名、工号、部门、岗位
     */
    public static void showPersonCard(Map<String, Object> erManFile, IFormView view) {
        // A null or empty map leaves the labels untouched rather than clearing them.
        if (erManFile == null || erManFile.isEmpty()) {
            return;
        }
        TransferPageUtil.setLabelValue(view, "lbl_name", erManFile.get("name"));
        TransferPageUtil.setLabelValue(view, "lbl_number", erManFile.get("number"));
        TransferPageUtil.setLabelValue(view, "lbl_department", erManFile.get("adminorg_name"));
        TransferPageUtil.setLabelValue(view, "lbl_position", erManFile.get("position_name"));
    }

    /**
     * 有错误时提示错误，只有警告时请用户确认（确认后重新执行操作）
     */
    public static void showWarnConfirmOrErrorMsg(IFormView view, ConfirmCallBackListener confirmCallBack,
        DataValidate<?> dataValidate) {
        // Errors take precedence, so warnings are not shown while any error exists; with neither,
        // nothing is displayed.
        if (!dataValidate.getErrors().isEmpty()) {
            view.showErrorNotification(String.join("\n", dataValidate.getErrors()));
        } else if (!dataValidate.getWarnings().isEmpty()) {
            // The confirm box offers OK and Cancel, and the given listener receives the user's
            // answer.
            view.showConfirm(String.join("\n", dataValidate.getWarnings()), MessageBoxOptions.OKCancel,
                confirmCallBack);
        }
    }
}
