// Stand-in for the host platform's description of a page to show: form, caption, status and where it opens.
package kd.hr.hbp.common.model;

import kd.bos.form.ShowType;

public class FormModel {

    private final String formId;
    private final String caption;
    private final String status;
    private ShowType showType;
    private String targetKey;

    /** status "1" opens the page for viewing, else for editing. */
    public FormModel(String formId, String caption, String status) {
        this.formId = formId;
        this.caption = caption;
        this.status = status;
    }

    public String getFormId() {
        return formId;
    }

    public String getCaption() {
        return caption;
    }

    public String getStatus() {
        return status;
    }

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}
