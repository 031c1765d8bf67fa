// Stand-in for the host platform's grid of bills: on a list page, the row whose link was clicked; on a form, a
// list of the rows of an entity (the page metadata's "billlists": control -> entity) through its listeners' filter
// and cell formats.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.control.Control;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.host.Metadata;
import kd.bos.host.Store;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {

    private final List<SetFilterListener> setFilterListeners = new ArrayList<>();
    private final List<Consumer<PackageDataEvent>> packageDataListeners = new ArrayList<>();
    private final List<ListRowClickListener> listRowClickListeners = new ArrayList<>();

    public Object getFocusRowPkId() {
        return ((IListView) view).getFocusRowPkId();
    }

    public void addSetFilterListener(SetFilterListener listener) {
        setFilterListeners.add(listener);
    }

    public void addPackageDataListener(Consumer<PackageDataEvent> listener) {
        packageDataListeners.add(listener);
    }

    public void addListRowClickListener(ListRowClickListener listener) {
        listRowClickListeners.add(listener);
    }

    /** The rows the grid shows: the entity's rows within its listeners' filters, in their order. */
    public List<DynamicObject> rows() {
        SetFilterEvent event = new SetFilterEvent();
        setFilterListeners.forEach(listener -> listener.setFilter(event));
        String entity = Metadata.json(view.getFormShowParameter().getFormId()).getJSONObject("billlists").getString(key);
        List<DynamicObject> rows = Store.get().loadAll(entity).stream().filter(row -> QFilter.matches(row,
                event.getQFilters().toArray(new QFilter[0]))).collect(Collectors.toList());
        if (event.getOrderBy() != null && !event.getOrderBy().isEmpty()) {
            rows.sort(kd.hr.hbp.business.servicehelper.HRBaseServiceHelper.order(event.getOrderBy()));
        }
        return rows;
    }

    /** The text of a cell, as the package data listeners format it. */
    public Object cell(DynamicObject row, String field) {
        PackageDataEvent event = new PackageDataEvent(new AbstractColumnDesc(field), row, row.get(field));
        packageDataListeners.forEach(listener -> listener.accept(event));
        return event.getFormatValue();
    }

    /** Clicks a row: it becomes the grid's current row. */
    public void clickRow(Object pkId) {
        ListRowClickEvent event = new ListRowClickEvent(this, new ListSelectedRow(pkId));
        listRowClickListeners.forEach(listener -> listener.listRowClick(event));
    }
}
