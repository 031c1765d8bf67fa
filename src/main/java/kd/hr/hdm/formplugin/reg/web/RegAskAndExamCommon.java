/*
 * Holds helpers shared by the ask and exam pages; it keeps no state, so one instance can serve any
 * page.
 */
package kd.hr.hdm.formplugin.reg.web;

import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

/**
 * 问询、考评页面共用
 */
public class RegAskAndExamCommon {

    /**
     * 选人（多选）的F7列表
     *
     * @param billFormId 人员所在的实体
     * @param formId 列表页面
     */
    public ListShowParameter getCommonPersonF7(String billFormId, String formId) {
        // Returns the parameter without showing it; the caller must still pass it to showForm and
        // can adjust it first.
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId(billFormId);
        showParameter.setFormId(formId);
        showParameter.setLookUp(true);
        showParameter.setMultiSelect(true);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        return showParameter;
    }

    /**
     * 回复页面的评价：填写的评价（commentshow）即为回复的评价（comment）
     */
    public void propertyChanged(String key, IFormView view) {
        // Other keys are ignored, so any property change can be forwarded here; the copy keeps
        // comment in step with what was entered in commentshow.
        if ("commentshow".equals(key)) {
            view.getModel().setValue("comment", view.getModel().getValue("commentshow"));
        }
    }
}
