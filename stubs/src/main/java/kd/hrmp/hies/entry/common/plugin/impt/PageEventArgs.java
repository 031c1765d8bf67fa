// Stand-in for the host platform's entry import events that carry the page: its model and view.
package kd.hrmp.hies.entry.common.plugin.impt;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class PageEventArgs {

    private final IFormView formView;

    public PageEventArgs(IFormView formView) {
        this.formView = formView;
    }

    public IFormView getFormView() {
        return formView;
    }

    public IDataModel getDataModel() {
        return formView.getModel();
    }
}
