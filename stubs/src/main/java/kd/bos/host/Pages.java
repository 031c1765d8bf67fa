// Host stand-in: what a user does on a page, for the runner and the tests: set a field from text, ask a
// basedata field for its choices (F7, within the use orgs that
// its listeners allow), click a control or toolbar item.
package kd.bos.host;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public final class Pages {

    /** The custom parameter that opens a bill page for approval. */
    public static final String AUDIT = "host_audit";

    private Pages() {
    }

    /** Sets FIELD or FIELD[ROW] from text: a basedata field takes an id (a multi-reference one ids with commas),
     * "null" clears. */
    public static void set(FormView page, String target, String text) {
        String field = target.contains("[") ? target.substring(0, target.indexOf('[')) : target;
        int row = target.contains("[") ? Integer.parseInt(target.substring(target.indexOf('[') + 1,
                target.indexOf(']'))) : -1;
        DynamicProperty property = property(page, field);
        Object value = "null".equals(text) ? null
                : property.isBasedata() ? Long.valueOf(text)
                : property.isMulBasedata() ? java.util.Arrays.stream(text.split(",")).map(Long::valueOf).toArray()
                : Store.convert(property, text);
        if (row < 0) {
            page.getModel().setValue(field, value);
        } else {
            page.getModel().setValue(field, value, row);
        }
    }

    public static DynamicProperty property(FormView page, String field) {
        DynamicProperty property = page.model().getDataEntityType().getProperty(field);
        if (property != null) {
            return property;
        }
        for (IDataEntityProperty p : page.model().getDataEntityType().getProperties()) {
            DynamicProperty entry = (DynamicProperty) p;
            if (entry.isEntry() && entry.getItemType().getProperty(field) != null) {
                return entry.getItemType().getProperty(field);
            }
        }
        throw new IllegalArgumentException("no field " + field + " on " + page.getFormShowParameter().getFormId());
    }

    /** The rows a basedata field offers, after its F7 listeners added their filters. */
    public static List<DynamicObject> f7(FormView page, String field) {
        return f7(page, field, -1);
    }

    public static List<DynamicObject> f7(FormView page, String field, int entryRow) {
        DynamicProperty property = property(page, field);
        ListShowParameter listParameter = new ListShowParameter();
        listParameter.setFormId(property.getRefEntity());
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(page, property, listParameter);
        event.setRow(entryRow);
        Control control = page.getControl(field);
        if (control instanceof BasedataEdit) {
            for (BeforeF7SelectListener listener : ((BasedataEdit) control).getBeforeF7SelectListeners()) {
                listener.beforeF7Select(event);
            }
        }
        if (event.isCancel()) {
            return new java.util.ArrayList<>();
        }
        List<QFilter> filters = new java.util.ArrayList<>(event.getCustomQFilters());
        if (listParameter.getListFilterParameter().getFilter() != null) {
            filters.add(listParameter.getListFilterParameter().getFilter());
        }
        if (listParameter.getUseOrgIds() != null) {
            filters.add(new QFilter("useorg", "in", listParameter.getUseOrgIds()));
        }
        return Store.get().loadAll(property.getRefEntity()).stream()
                .filter(row -> QFilter.matches(row, filters.toArray(new QFilter[0]))).collect(Collectors.toList());
    }

    /** A toolbar item's beforeItemClick and itemClick (a control of kind "item"), beforeClick and click on the
     * control's listeners, then the operation the page binds the key to. */
    public static void click(FormView page, String key) {
        JSONObject controls = Metadata.json(page.getFormShowParameter().getFormId()).getJSONObject("controls");
        if (controls != null && "item".equals(controls.getString(key))) {
            BeforeItemClickEvent before = new BeforeItemClickEvent(page, key);
            new java.util.ArrayList<>(page.itemClickListeners()).forEach(plugin -> plugin.beforeItemClick(before));
            if (before.isCancel()) {
                return;
            }
            new java.util.ArrayList<>(page.itemClickListeners()).forEach(plugin -> plugin.itemClick(new ItemClickEvent(page, key)));
        }
        Control control = page.getControl(key);
        if (control != null) {
            BeforeClickEvent before = new BeforeClickEvent(control);
            for (ClickListener listener : control.getClickListeners()) {
                listener.beforeClick(before);
            }
            if (before.isCancel()) {
                return;
            }
            for (ClickListener listener : control.getClickListeners()) {
                listener.click(new EventObject(control));
            }
        }
        JSONObject operations = Metadata.json(page.getFormShowParameter().getFormId()).getJSONObject("operations");
        if (operations != null && operations.containsKey(key)) {
            page.invokeOperation(operations.getString(key));
        }
    }

    /** Clicks the link cell FIELD of an entry row: the link listeners of the page's entry grids get it. */
    public static void clickCell(FormView page, String field, int row) {
        JSONObject controls = Metadata.json(page.getFormShowParameter().getFormId()).getJSONObject("controls");
        controls.forEach((key, kind) -> {
            if ("entrygrid".equals(kind)) {
                kd.bos.form.control.EntryGrid grid = page.getControl(key);
                grid.getHyperLinkClickListeners().forEach(listener -> listener.hyperLinkClick(
                        new kd.bos.form.events.HyperLinkClickEvent(grid, field, row)));
            }
        });
    }

    /** Imports rows (field -> value; a reference by id) into an entry: the plugins' beforeImportEntry may drop rows and
     * log them; the rows left are added without firing field changes. Returns the import log. */
    public static kd.bos.entity.plugin.ImportLogger importEntries(FormView page, String entryKey,
            List<JSONObject> rows) {
        List<kd.bos.form.plugin.importentry.resolving.ImportEntryData> entries = new java.util.ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            // Excel rows: a header, then the data from row 2
            entries.add(new kd.bos.form.plugin.importentry.resolving.ImportEntryData(rows.get(i), i + 2));
        }
        java.util.Map<String, List<kd.bos.form.plugin.importentry.resolving.ImportEntryData>> source = new java.util.HashMap<>();
        source.put(entryKey, entries);
        kd.bos.entity.plugin.ImportLogger logger = new kd.bos.entity.plugin.ImportLogger();
        java.util.Map<String, List<Object>> logs = new java.util.HashMap<>();
        logs.put(entryKey, new java.util.ArrayList<>(java.util.Collections.singletonList(logger)));
        kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs args =
                new kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs(source, logs);
        new java.util.ArrayList<>(page.plugins()).forEach(plugin -> plugin.beforeImportEntry(args));
        page.getModel().beginInit();
        for (kd.bos.form.plugin.importentry.resolving.ImportEntryData entry : entries) {
            int row = page.getModel().createNewEntryRow(entryKey);
            entry.getData().forEach((key, value) -> {
                DynamicProperty property = page.getModel().getEntryEntity(entryKey).getDynamicObjectType().getProperty(key);
                if (value instanceof JSONObject && ((JSONObject) value).containsKey("id")) {
                    // a reference given as {"importprop": "id", "id": ...}
                    value = ((JSONObject) value).get("id");
                }
                if (property != null && !property.isEntry()) {
                    page.getModel().setValue(key, property.isBasedata() || value == null ? value
                            : Store.convert(property, value), row);
                }
            });
        }
        page.getModel().endInit();
        return logger;
    }

    /** Hovers an image: its tips listeners fill the show parameter of the card that the page's "tips" names for
     * the key, which then opens. */
    public static void tips(FormView page, String key) {
        kd.bos.form.control.Image image = page.getControl(key);
        FormShowParameter card = new FormShowParameter();
        card.setFormId(Metadata.json(page.getFormShowParameter().getFormId()).getJSONObject("tips").getString(key));
        card.getOpenStyle().setShowType(kd.bos.form.ShowType.Floating);
        kd.bos.form.control.events.BeforeShowTipsEvent before = new kd.bos.form.control.events.BeforeShowTipsEvent(image);
        before.setFormshowParameter(card);
        image.getTipsListeners().forEach(listener -> listener.beforeShowTips(before));
        if (before.isCancel()) {
            return;
        }
        page.showForm(before.getFormshowParameter());
        image.getTipsListeners().forEach(listener -> listener.afterShowTips(
                new kd.bos.form.control.events.AfterShowTipsEvent(image)));
    }

    /** Imports rows into a list's bills: each reference (a row's number, {"number": ...}) is looked up within the
     * filters that the list's import plugin ("importplugin") gives; the bills are saved with the option it sets.
     * Returns the rows that could not be imported, by row number (from 1), with the reason. */
    public static java.util.Map<Integer, String> importList(ListView list, List<JSONObject> rows) throws Exception {
        String entity = ((kd.bos.list.ListShowParameter) list.getFormShowParameter()).getBillFormId();
        kd.hr.impt.common.plugin.HRImportPlugin plugin = (kd.hr.impt.common.plugin.HRImportPlugin) Class.forName(
                Metadata.json(list.getFormShowParameter().getFormId()).getString("importplugin"))
                .getDeclaredConstructor().newInstance();
        List<kd.hr.impt.common.dto.ImportBillData> bills = rows.stream().map(row -> new kd.hr.impt.common.dto
                .ImportBillData(new JSONObject().fluentPut(entity, row))).collect(Collectors.toList());
        java.util.Map<Integer, String> failed = new java.util.TreeMap<>();
        java.util.Map<String, kd.bos.dataentity.OperateOption> options = new java.util.HashMap<>();
        options.put("save", kd.bos.dataentity.OperateOption.create());
        plugin.beforeCallOperation(new kd.hr.impt.common.plugin.BeforeCallOperationEventArgs(options));
        kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type = Metadata.type(entity);
        java.util.Map<String, QFilter[]> refFilters = new java.util.HashMap<>();
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject bill = new DynamicObject(type);
            for (String key : rows.get(i).keySet()) {
                DynamicProperty property = type.getProperty(key);
                Object value = rows.get(i).get(key);
                if (property != null && property.isBasedata() && value instanceof JSONObject) {
                    QFilter[] filters = refFilters.computeIfAbsent(key, field -> {
                        kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs args = new kd.hr.impt.common.plugin
                                .BeforeQueryRefBdEventArgs(entity, field, property.getRefEntity(), bills, new QFilter[0]);
                        plugin.beforeQueryRefBd(args);
                        return args.getFilters();
                    });
                    String number = ((JSONObject) value).getString("number");
                    DynamicObject ref = Store.get().loadAll(property.getRefEntity()).stream().filter(row -> number
                            .equals(row.getString("number")) && QFilter.matches(row, filters)).findFirst().orElse(null);
                    if (ref == null) {
                        failed.put(i + 1, key + " " + number + " not found");
                        break;
                    }
                    bill.set(key, ref);
                } else if (property != null) {
                    bill.set(key, Store.convert(property, value));
                }
            }
            if (!failed.containsKey(i + 1)) {
                kd.bos.dataentity.OperateOption option = options.get("save");
                if (option.containsVariable("source") && type.getProperty("source") != null) {
                    bill.set("source", option.getVariableValue("source"));
                }
                Operations.saveNew(bill);
            }
        }
        return failed;
    }

    /** Exports a list's rows (its columns) into an Excel file; a reference outside the filters that the list's
     * export plugin ("exportplugin") gives is written empty. Returns the file's URL. */
    public static String exportList(ListView list, String fileName) throws Exception {
        JSONObject listJson = Metadata.json(list.getFormShowParameter().getFormId());
        kd.hr.expt.common.plugin.HRExportPlugin plugin = (kd.hr.expt.common.plugin.HRExportPlugin) Class.forName(
                listJson.getString("exportplugin")).getDeclaredConstructor().newInstance();
        List<String> columns = listJson.getJSONArray("columns").toJavaList(String.class);
        kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type = Metadata.type(
                Metadata.storeEntity(list.getFormShowParameter().getFormId()));
        java.util.Map<String, QFilter[]> refFilters = new java.util.HashMap<>();
        List<java.util.Map<String, Object>> data = new java.util.ArrayList<>();
        for (DynamicObject row : list.rows()) {
            java.util.Map<String, Object> line = new java.util.HashMap<>();
            for (String column : columns) {
                DynamicProperty property = type.getProperty(column);
                Object value = row.get(column);
                if (property != null && property.isBasedata() && value != null) {
                    QFilter[] filters = refFilters.computeIfAbsent(column, field -> {
                        kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs args = new kd.hr.expt.common.plugin
                                .BeforeQueryRefBdEventArgs(field, property.getRefEntity(), new QFilter[0]);
                        plugin.beforeQueryRefBd(args);
                        return args.getFilters();
                    });
                    value = QFilter.matches((DynamicObject) value, filters) ? ((DynamicObject) value).getString("name") : "";
                }
                line.put(column, value instanceof DynamicObject ? ((DynamicObject) value).getString("name") : value);
            }
            data.add(line);
        }
        return kd.hr.hbp.business.servicehelper.HRExportDataHelper.getExportExcelUrl(fileName, data, columns.stream()
                .map(column -> new kd.hr.hbp.business.servicehelper.HRExportHeadObject(column, column))
                .collect(Collectors.toList()));
    }
}
