// Stand-in for the host platform's list page view (kd.bos.host.ListView is the stand-in's list page).
package kd.bos.mvc.list;

import kd.bos.host.FormView;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;

public abstract class ListView extends FormView implements IListView {

    protected ListView(ListShowParameter parameter, FormView parent) {
        super(parameter, parent);
    }

    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }
}
