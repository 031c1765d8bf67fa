/*
 * Opens related pages from transfer views in the styles used here: inside a container, modal, or
 * as a new main tab, with custom parameters handed to the opened page. Bill pages use
 * BillShowParameter so a primary key and operation status can be set, while plain forms use
 * FormShowParameter. The label setters mirror TransferCommonUtil's but accept any value.
 * showSecondConfirmForDelete reports a batch result on the parent list, refreshes it and closes
 * the confirm page.
 */
package kd.hr.hdm.common.transfer.util;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 调配页面打开工具
 */
public final class TransferPageUtil {

    private TransferPageUtil() {
    }

    /**
     * 在页面容器中显示页面
     */
    public static void showPageInContainer(IFormView view, String formId, String containerKey,
                                           Map<String, Object> params) {
        // The container key must name a container on the current view; the form renders there
        // instead of in a new window.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParams(params);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(containerKey);
        view.showForm(parameter);
    }

    /**
     * 设置标签文本，页面无此标签时不处理
     */
    public static void setLabelValue(IFormView view, String labelKey, Object value) {
        Label label = view.getControl(labelKey);
        if (label != null) {
            // Any value is shown through String.valueOf, with null shown as empty text.
            label.setText(value == null ? "" : String.valueOf(value));
        }
    }

    /**
     * 设置标签文本，同 setLabelValue
     */
    public static void setLblText(IFormView view, String labelKey, String text) {
        setLabelValue(view, labelKey, text);
    }

    /**
     * 按单据ID打开单据页面（id、status 取自参数），容器中显示时给出容器标识
     */
    public static void showPageNoAuthByPkId(IFormView view, String formId, String containerKey, ShowType showType,
                                            Map<String, Object> params) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        // params must hold the bill id under "id" and an OperationStatus under "status"; any other
        // type for status throws ClassCastException. The same map also reaches the opened page as
        // its custom parameters.
        parameter.setPkId(params.get("id"));
        parameter.setStatus((OperationStatus) params.get("status"));
        parameter.setCustomParams(params);
        parameter.getOpenStyle().setShowType(showType);
        // A null container key leaves the target unset, which suits show types other than
        // InContainer.
        if (containerKey != null) {
            parameter.getOpenStyle().setTargetKey(containerKey);
        }
        view.showForm(parameter);
    }

    /**
     * 模态打开页面，关闭时回调插件
     */
    public static void showModalWithCloseCallback(AbstractFormPlugin plugin, String formId, Map<String, Object> params,
                                                  String actionId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParams(params);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The close callback carries actionId, so the plugin's close handler can tell which page
        // returned.
        parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        plugin.getView().showForm(parameter);
    }

    /**
     * 模态打开单据相关页面，传入单据ID和菜单标识
     */
    public static void showFormViewOfModal(IFormView view, String formId, Object billId, String menuflag) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // The opened page reads the bill through the "id" and "menuflag" custom parameters.
        parameter.setCustomParam("id", billId);
        parameter.setCustomParam("menuflag", menuflag);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(parameter);
    }

    /**
     * 模态打开页面，传入页面参数
     */
    /**
     * 在新页签打开页面，带参数
     */
    public static void showFormViewOfNewTable(IFormView view, String formId, Map<String, Object> params) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParams(params);
        view.showForm(showParameter);
    }

    public static void showFormViewOfModal(IFormView view, String formId, Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParams(params);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(parameter);
    }

    /**
     * 新页签打开单据，传入页面参数：有单据ID时查看该单据，否则新增
     */
    public static void showBillPage(IFormView view, String formId, Map<String, Object> params, String pkId,
                                    String caption) {
        // An empty pkId is turned into null, so both null and "" open a new bill.
        showPage(view, formId, pkId == null || pkId.isEmpty() ? null : pkId, caption, params);
    }

    /**
     * 新页签打开新增单据
     */
    public static void showNewAddPage(IFormView view, String formId, String caption) {
        showPage(view, formId, null, caption, null);
    }

    /**
     * 新页签打开单据：有单据ID时查看该单据，否则新增
     */
    public static void showPage(IFormView view, String formId, Object pkId, String caption,
                                Map<String, Object> params) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        // A null key opens the form in ADDNEW mode; any other key opens that bill in VIEW mode.
        parameter.setStatus(pkId == null ? OperationStatus.ADDNEW : OperationStatus.VIEW);
        parameter.setCaption(caption);
        // Without params the custom parameters are left as the new parameter has them.
        if (params != null) {
            parameter.setCustomParams(params);
        }
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }

    /**
     * 批量操作确认后：父列表提示成功、失败条数（失败时列出人员），刷新列表并关闭确认页面
     *
     * @param result success、fail 的单据
     * @param operateName 批量操作名称
     */
    public static void showSecondConfirmForDelete(AbstractFormPlugin plugin, Map<String, List<DynamicObject>> result,
                                                  int successCount, int failCount, String operateName) {
        // The confirm page must have been opened from a parent view, which receives the
        // notification and the refresh.
        IFormView parentView = plugin.getView().getParentView();
        // The three placeholders take operateName, successCount and failCount in that order.
        String message = ResManager.loadKDString("%1$s：成功%2$s条，失败%3$s条。", "TransferPageUtil_0", "hr-hdm-common",
                operateName, successCount, failCount);
        if (failCount > 0) {
            // When failCount is positive, result must hold a "fail" list; the failed persons'
            // names are joined with 、 and appended directly after the message, so two failures
            // named A and B end it with A、B.
            String names = result.get("fail").stream().map(bill -> bill.getString("person.name"))
                    .collect(Collectors.joining("、"));
            parentView.showErrorNotification(message + names);
        } else {
            parentView.showSuccessNotification(message);
        }
        // Refreshing before closing lets the parent list show the new bill states once this page
        // is gone.
        parentView.invokeOperation("refresh");
        plugin.getView().close();
    }
}
