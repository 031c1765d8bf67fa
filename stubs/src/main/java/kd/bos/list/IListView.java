// Stand-in for the host platform's list view: a page of an entity's rows, with the rows the user selected
// and the row whose link was clicked.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    ListSelectedRowCollection getSelectedRows();

    Object getFocusRowPkId();

    kd.bos.entity.datamodel.IListModel getListModel();
}
