// Stand-in for the host platform's multi-select basedata field editor: clicked, it opens the list of the field's
// entity (within its filter) to pick rows from; the picked rows become the field's value.
package kd.bos.form.field;

import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class MulBasedataEdit extends BasedataEdit {

    private QFilter filter;

    public void setQFilter(QFilter filter) {
        this.filter = filter;
    }

    public void click() {
        String entity = getProperty().getBaseEntityId();
        ListShowParameter list = new ListShowParameter();
        list.setFormId(entity);
        list.setBillFormId(entity);
        list.setLookUp(true);
        list.setMultiSelect(true);
        list.getOpenStyle().setShowType(ShowType.Modal);
        list.getListFilterParameter().setFilter(filter);
        list.setCloseCallBack(new CloseCallBack(new IFormPlugin() {
            @Override
            public void setView(IFormView formView) {
            }

            @Override
            public void closedCallBack(ClosedCallBackEvent e) {
                if (e.getReturnData() != null) {
                    view.getModel().setValue(key, ((kd.bos.entity.datamodel.ListSelectedRowCollection) e.getReturnData())
                            .getPrimaryKeyValues());
                }
            }
        }, key));
        view.showForm(list);
    }
}
