/*
 * Decides whether a batch part-time bill may be terminated. It rejects by bill status and entry
 * state; otherwise it opens a modal confirm form whose close is reported back to the calling
 * plugin.
 */
package kd.hr.hdm.business.domain.parttime.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;

/**
 * 批量兼职单的终止
 */
public final class BatchParttimeServiceHelper {

    private BatchParttimeServiceHelper() {
    }

    /**
     * 暂存、审批不通过、已废弃的单据，及审批通过且无兼职中人员的单据不可终止；其余打开终止确认，关闭后回调插件（hdm_batchparttime）
     */
    public static void terminateValidate(IFormPlugin plugin, DynamicObject batchBill, IFormView view) {
        String billStatus = batchBill.getString("billstatus");
        // True when at least one entry still has parttimestatus "0"; this only matters for status
        // "C".
        boolean parttiming = batchBill.getDynamicObjectCollection("entryentity").stream()
            .anyMatch(entry -> "0".equals(entry.getString("parttimestatus")));
        // && binds tighter than ||, so "A", "E" and "F" are always rejected, while "C" is rejected
        // only when no entry is at "0". For example, "C" with one entry at "0" goes on to the
        // confirm form.
        if ("A".equals(billStatus) || "E".equals(billStatus) || "F".equals(billStatus)
            || "C".equals(billStatus) && !parttiming) {
            view.showErrorNotification(ResManager.loadKDString("当前单据状态不可终止流程。",
                "BatchParttimeServiceHelper_0", "hr-hdm-business"));
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hdm_batchparttermconfirm");
        // The confirm form receives the bill id as its custom param id.
        parameter.setCustomParam("id", batchBill.getLong("id"));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The callback action id hdm_batchparttime lets the plugin recognise when this form
        // closes.
        parameter.setCloseCallBack(new CloseCallBack(plugin, "hdm_batchparttime"));
        view.showForm(parameter);
    }
}
