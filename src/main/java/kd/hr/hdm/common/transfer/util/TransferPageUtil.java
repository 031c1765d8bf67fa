package kd.hr.hdm.common.transfer.util;

import java.util.Map;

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
            label.setText(value == null ? "" : String.valueOf(value));
        }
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
        parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        plugin.getView().showForm(parameter);
    }

    /**
     * 模态打开单据相关页面，传入单据ID和菜单标识
     */
    public static void showFormViewOfModal(IFormView view, String formId, Object billId, String menuflag) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParam("id", billId);
        parameter.setCustomParam("menuflag", menuflag);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(parameter);
    }
}
