// Stand-in for the host platform's grid of bills: on a list page, the row whose link was clicked; on a form, a
// list of the rows of an entity (the page metadata's "billlists": control -> entity) within its filter and its
// listeners' filters, in its order, through the data provider and the before-package listeners, with the cell
// formats of its listeners (the operation columns of "operationcolumns": column -> its operations); the row
// clicked is its focused row.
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
    private final List<Consumer<kd.bos.entity.datamodel.events.BeforePackageDataEvent>> beforePackageDataListeners =
            new ArrayList<>();
    private final List<Consumer<kd.bos.form.events.BeforeCreateListDataProviderArgs>> createListDataProviderListeners =
            new ArrayList<>();
    private QFilter filter;
    private String orderBy;
    private Object focusRowPkId;

    public Object getFocusRowPkId() {
        return focusRowPkId != null || !(view instanceof IListView) ? focusRowPkId
                : ((IListView) view).getFocusRowPkId();
    }

    /** The model of the grid: the number of its rows. */
    public kd.bos.entity.datamodel.IListModel getListModel() {
        return new kd.bos.entity.datamodel.IListModel() {
            @Override
            public kd.bos.entity.EntityType getDataEntityType() {
                return kd.bos.host.Metadata.type(Metadata.json(view.getFormShowParameter().getFormId())
                        .getJSONObject("billlists").getString(key));
            }

            @Override
            public int getDataCount() {
                return rows().size();
            }
        };
    }

    /** The selected rows: the row clicked. */
    public kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() {
        Object focus = getFocusRowPkId();
        return new kd.bos.entity.datamodel.ListSelectedRowCollection(focus == null ? new ArrayList<>()
                : java.util.Collections.singletonList(focus));
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void addBeforePackageDataListener(Consumer<kd.bos.entity.datamodel.events.BeforePackageDataEvent> listener) {
        beforePackageDataListeners.add(listener);
    }

    public void addCreateListDataProviderListener(Consumer<kd.bos.form.events.BeforeCreateListDataProviderArgs> listener) {
        createListDataProviderListeners.add(listener);
    }

    /** Shows the rows again (on a list page, the list's rows). */
    public void refresh() {
        if (view instanceof kd.bos.host.ListView) {
            ((kd.bos.host.ListView) view).refresh();
            return;
        }
        kd.bos.host.Host.get().log((kd.bos.host.FormView) view, key + ": " + rows().size() + " rows");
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

    /** The rows the grid shows: the entity's rows within its filters, in their order, as the page shows them. */
    public List<DynamicObject> rows() {
        SetFilterEvent event = new SetFilterEvent();
        if (filter != null) {
            event.getQFilters().add(filter);
        }
        setFilterListeners.forEach(listener -> listener.setFilter(event));
        String entity = Metadata.json(view.getFormShowParameter().getFormId()).getJSONObject("billlists").getString(key);
        List<DynamicObject> rows = Store.get().loadAll(entity).stream().filter(row -> QFilter.matches(row,
                event.getQFilters().toArray(new QFilter[0]))).collect(Collectors.toList());
        String order = event.getOrderBy() != null && !event.getOrderBy().isEmpty() ? event.getOrderBy() : orderBy;
        if (order != null) {
            rows.sort(kd.hr.hbp.business.servicehelper.HRBaseServiceHelper.order(order));
        }
        if (createListDataProviderListeners.isEmpty() && beforePackageDataListeners.isEmpty()) {
            return rows;
        }
        kd.bos.form.events.BeforeCreateListDataProviderArgs providerArgs =
                new kd.bos.form.events.BeforeCreateListDataProviderArgs();
        createListDataProviderListeners.forEach(listener -> listener.accept(providerArgs));
        kd.bos.mvc.list.ListDataProvider provider = providerArgs.getListDataProvider() == null
                ? new kd.bos.mvc.list.ListDataProvider() : providerArgs.getListDataProvider();
        provider.setRows(rows);
        kd.bos.dataentity.entity.DynamicObjectCollection page = provider.getData(0, rows.size());
        kd.bos.entity.datamodel.events.BeforePackageDataEvent beforePackage =
                new kd.bos.entity.datamodel.events.BeforePackageDataEvent(page);
        beforePackageDataListeners.forEach(listener -> listener.accept(beforePackage));
        return page;
    }

    /** The text of a cell, as the package data listeners format it. */
    public Object cell(DynamicObject row, String field) {
        com.alibaba.fastjson.JSONObject operationColumns = Metadata.json(view.getFormShowParameter().getFormId())
                .getJSONObject("operationcolumns");
        PackageDataEvent event = operationColumns != null && operationColumns.containsKey(field)
                ? new PackageDataEvent(new kd.bos.list.column.ListOperationColumnDesc(field), row,
                        operationColumns.getJSONArray(field).stream().map(operation -> new kd.bos.form.operatecol
                                .OperationColItem((String) operation)).collect(Collectors.toList()))
                : new PackageDataEvent(new AbstractColumnDesc(field), row, row.get(field));
        packageDataListeners.forEach(listener -> listener.accept(event));
        return event.getFormatValue();
    }

    /** Clicks a row: it becomes the grid's current row. */
    public void clickRow(Object pkId) {
        focusRowPkId = pkId;
        ListRowClickEvent event = new ListRowClickEvent(this, new ListSelectedRow(pkId));
        listRowClickListeners.forEach(listener -> listener.listRowClick(event));
    }
}
