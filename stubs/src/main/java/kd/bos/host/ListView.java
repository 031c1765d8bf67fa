// Host stand-in: a list page over an entity's rows (the "entity" of the list's metadata, or of the bill form
// it names). Its rows come from the store through the list plugins' setFilter (filters and order), each cell
// formatted by their packageData; it keeps the selected rows and the row whose link was clicked.
// As the pickers do, it shows only the rows of the orgs within the user's data permission (hrcs_dataperm).
package kd.bos.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public class ListView extends kd.bos.mvc.list.ListView {

    private final List<Object> selected = new ArrayList<>();
    private Object focusRowPkId;

    protected ListView(ListShowParameter parameter, FormView parent) {
        super(parameter, parent);
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> listPlugins = new ArrayList<>();
        for (IFormPlugin plugin : plugins()) {
            if (plugin instanceof AbstractListPlugin) {
                listPlugins.add((AbstractListPlugin) plugin);
            }
        }
        return listPlugins;
    }

    private List<String> columns() {
        JSONArray columns = Metadata.json(getFormShowParameter().getFormId()).getJSONArray("columns");
        return columns == null ? new ArrayList<>() : columns.toJavaList(String.class);
    }

    /** Fires beforeCreateListColumns with the list's columns; each column logs when it is fixed. */
    void createColumns() {
        Map<String, IListColumn> columns = new LinkedHashMap<>();
        for (String column : columns()) {
            columns.put(column, new IListColumn() {
                @Override
                public void setFixed(boolean fixed) {
                    state(column, "fixed", fixed);
                }

                @Override
                public String getListFieldKey() {
                    return column;
                }
            });
        }
        BeforeCreateListColumnsArgs args = new BeforeCreateListColumnsArgs(columns);
        listPlugins().forEach(plugin -> plugin.beforeCreateListColumns(args));
    }

    /** The rows the list shows now, filtered and ordered by the list plugins. */
    public List<DynamicObject> rows() {
        SetFilterEvent event = new SetFilterEvent();
        listPlugins().forEach(plugin -> plugin.setFilter(event));
        ListShowParameter parameter = (ListShowParameter) getFormShowParameter();
        // the filter panel's common columns ("filtercolumns"): their default values filter the rows
        com.alibaba.fastjson.JSONArray columnNames = Metadata.json(parameter.getFormId()).getJSONArray("filtercolumns");
        if (columnNames != null) {
            List<kd.bos.filter.FilterColumn> columns = columnNames.stream().map(name -> new kd.bos.filter.FilterColumn(
                    (String) name)).collect(Collectors.toList());
            kd.bos.form.events.FilterContainerInitArgs init = new kd.bos.form.events.FilterContainerInitArgs(columns);
            listPlugins().forEach(plugin -> plugin.filterContainerInit(init));
            columns.stream().filter(column -> !column.getDefaultValues().isEmpty()).forEach(column -> event.getQFilters()
                    .add(new QFilter(column.getFieldName().replace(".name", ".id"), "in", column.getDefaultValues())));
        }
        if (parameter.getListFilterParameter().getFilter() != null) {
            // the list's own filter (a list shown in a container)
            event.getQFilters().add(parameter.getListFilterParameter().getFilter());
        }
        String entity = Metadata.storeEntity(parameter.getBillFormId() != null && Metadata.exists(parameter.getBillFormId())
                ? parameter.getBillFormId() : parameter.getFormId());
        if (Metadata.type(entity).getProperty("org") != null) {
            // the user's data permission: the rows of the orgs that the pickers offer (FilterUtil)
            event.getQFilters().addAll(kd.bos.entity.filter.FilterUtil.buildBaseDataPropertyQFilters(null, entity, null,
                    null, null));
        }
        QFilter[] filters = event.getQFilters().toArray(new QFilter[0]);
        List<DynamicObject> rows = Store.get().loadAll(entity).stream().filter(row -> QFilter.matches(row, filters))
                .collect(Collectors.toList());
        String orderBy = event.getOrderBy();
        if (orderBy != null && !orderBy.isEmpty()) {
            rows.sort(kd.hr.hbp.business.servicehelper.HRBaseServiceHelper.order(orderBy));
        }
        return rows;
    }

    /** Logs each row with its columns, as the list plugins format them (through the data provider that a plugin
     * sets); selected rows that left are dropped. */
    public void refresh() {
        List<DynamicObject> filtered = rows();
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs();
        listPlugins().forEach(plugin -> plugin.beforeCreateListDataProvider(providerArgs));
        kd.bos.mvc.list.ListDataProvider provider = providerArgs.getListDataProvider() == null
                ? new kd.bos.mvc.list.ListDataProvider() : providerArgs.getListDataProvider();
        provider.setRows(filtered);
        kd.bos.dataentity.entity.DynamicObjectCollection rows = provider.getData(0, filtered.size());
        selected.removeIf(id -> rows.stream().noneMatch(row -> row.getPkValue().equals(id)));
        if (!rows.isEmpty()) {
            kd.bos.entity.datamodel.events.BeforePackageDataEvent beforePackage = new kd.bos.entity.datamodel.events
                    .BeforePackageDataEvent(rows);
            listPlugins().forEach(plugin -> plugin.beforePackageData(beforePackage));
        }
        Host.get().log(this, rows.size() + " rows");
        for (DynamicObject row : rows) {
            StringBuilder line = new StringBuilder("  row " + row.getPkValue());
            for (String column : columns()) {
                PackageDataEvent event = new PackageDataEvent(new AbstractColumnDesc(column), row, value(row, column));
                listPlugins().forEach(plugin -> plugin.packageData(event));
                line.append(' ').append(column).append('=').append(Host.text(event.getFormatValue()));
            }
            Host.get().log(this, line.toString());
        }
    }

    /** Selects rows; the last one selected becomes the focused row. */
    /** A column's value; a column that is not a field of the rows (a plugin formats it) has none. */
    private static Object value(DynamicObject row, String column) {
        try {
            return row.get(column);
        } catch (IllegalArgumentException notAField) {
            return null;
        }
    }

    public void select(List<Object> ids) {
        selected.clear();
        selected.addAll(ids);
        if (!ids.isEmpty()) {
            focusRowPkId = ids.get(ids.size() - 1);
        }
    }

    /** Clicks the link of a row: the plugins may cancel, else the bill opens in view status. */
    public void clickLink(Object pkId) {
        clickLink(pkId, "billno");
    }

    /** Clicks the link of a row's column. */
    public void clickLink(Object pkId, String field) {
        focusRowPkId = pkId;
        if (!selected.contains(pkId)) {
            // clicking a row's link selects that row
            select(java.util.Collections.singletonList(pkId));
        }
        kd.bos.list.BillList grid = new kd.bos.list.BillList();
        grid.setKey("billlistap");
        grid.setView(this);
        HyperLinkClickArgs args = new HyperLinkClickArgs(new kd.bos.form.events.HyperLinkClickEvent(grid, field, -1));
        listPlugins().forEach(plugin -> plugin.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            openBill(pkId);
        }
    }

    /** Opens a bill of the list (new when pkId is null) after the list plugins' beforeShowBill. */
    public void openBill(Object pkId) {
        kd.bos.bill.BillShowParameter parameter = new kd.bos.bill.BillShowParameter();
        parameter.setFormId(((ListShowParameter) getFormShowParameter()).getBillFormId());
        parameter.setPkId(pkId);
        parameter.setStatus(pkId == null ? kd.bos.bill.OperationStatus.ADDNEW : kd.bos.bill.OperationStatus.VIEW);
        kd.bos.list.events.BeforeShowBillFormEvent event = new kd.bos.list.events.BeforeShowBillFormEvent(parameter);
        listPlugins().forEach(plugin -> plugin.beforeShowBill(event));
        Host.get().open(parameter, this);
    }

    /** The list's model: the type of its rows. */
    @Override
    public kd.bos.entity.datamodel.IListModel getListModel() {
        return new kd.bos.entity.datamodel.IListModel() {
            @Override
            public kd.bos.entity.EntityType getDataEntityType() {
                return Metadata.type(Metadata.storeEntity(getFormShowParameter().getFormId()));
            }

            @Override
            public int getDataCount() {
                return rows().size();
            }
        };
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return new ListSelectedRowCollection(selected);
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRowPkId;
    }
}
