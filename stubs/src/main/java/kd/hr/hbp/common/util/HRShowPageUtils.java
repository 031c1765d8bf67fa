// Stand-in for the host platform's helper that shows a page described by a FormModel from a plugin's page.
package kd.hr.hbp.common.util;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.model.FormModel;

public final class HRShowPageUtils {

    private HRShowPageUtils() {
    }

    /** Shows the page and gives its page id. */
    public static String showPage(FormModel model, AbstractFormPlugin plugin) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(model.getFormId());
        parameter.setCaption(model.getCaption());
        parameter.setStatus("1".equals(model.getStatus()) ? OperationStatus.VIEW : OperationStatus.EDIT);
        parameter.getOpenStyle().setShowType(model.getShowType());
        parameter.getOpenStyle().setTargetKey(model.getTargetKey());
        plugin.getView().showForm(parameter);
        return parameter.getPageId();
    }
}
