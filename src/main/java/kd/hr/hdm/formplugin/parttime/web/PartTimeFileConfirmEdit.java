/*
 * Confirm page that starts the end-part-time flow. When btnok is clicked, it opens hdm_endparttime
 * as a modal form on the parent view and forwards its selectIds unchanged. It then pushes pending
 * actions to the parent and closes itself.
 */
package kd.hr.hdm.formplugin.parttime.web;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @desc:兼职确认页插件
 */
public class PartTimeFileConfirmEdit extends HRDynamicFormBasePlugin {

    /**
     * 注册确定按钮监听,点击后打开终止兼职动态表单
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Button button = this.getControl("btnok");
        button.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if ("btnok".equals(key)) {
            FormShowParameter formShowParameter = getView().getFormShowParameter();
            // The list is passed through untouched; EndParttimeConfirmPlugin reads it under the
            // same key.
            List<Long> selectPkIds = (List<Long>) formShowParameter.getCustomParam("selectIds");
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setFormId("hdm_endparttime");
            showParameter.setCustomParam("selectIds", selectPkIds);
            showParameter.setCloseCallBack(new CloseCallBack(this, "hdm_endparttime"));
            // The end form is opened from the parent view, so it stays up after this page closes
            // on the next two lines.
            this.getView().getParentView().showForm(showParameter);
            this.getView().sendFormAction(getView().getParentView());
            this.getView().close();
         }
    }
}
