// Host stand-in: the platform's entry import of a bill page whose metadata names an "entryimportplugin" (an
// HREntryImportPlugin). The rows of the file are given as objects keyed by the template's columns: a reference as
// FIELD.PROPERTY (ermanfile.number) or by the plugin's format of it, a flag as true/false (是/否), a date as text.
// References are looked up within the plugin's filters (a row naming one not found is refused), the plugin's
// validators run in their order, and the rows without errors are written into the entry.
package kd.bos.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hrmp.hies.entry.common.plugin.impt.AfterBackFillDataEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.AfterInitContextArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeBackFillDataEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeCreateHeaderColumnEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeInitValidatorEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeQueryRefBdEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.HREntryImportPlugin;
import kd.hrmp.hies.entry.core.validate.AbstractEntryValidateHandler;

public final class EntryImport {

    private static final String ENTRY = "entryentity";

    private EntryImport() {
    }

    /** Imports the rows into the page's entry; the log holds the errors of the rows left out (rows from 2). */
    public static ImportLog run(FormView page, List<JSONObject> rows) throws ReflectiveOperationException {
        String formId = page.getFormShowParameter().getFormId();
        HREntryImportPlugin plugin = (HREntryImportPlugin) Class.forName(Metadata.json(formId)
                .getString("entryimportplugin")).getDeclaredConstructor().newInstance();
        BeforeCreateHeaderColumnEventArgs header = new BeforeCreateHeaderColumnEventArgs();
        plugin.beforeCreateHeaderColumn(header);
        AfterInitContextArgs context = new AfterInitContextArgs();
        plugin.afterInitContext(context);
        DynamicObjectType rowType = page.getModel().getEntryEntity(ENTRY).getDynamicObjectType();
        List<ImportBillData> bills = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            bills.add(new ImportBillData(new JSONObject().fluentPut(ENTRY, entryData(rows.get(i), rowType,
                    context.getF7formatCfg())), i + 2));
        }
        ImportLog log = new ImportLog();
        lookUpReferences(plugin, formId, bills, rowType, context.getF7formatCfg(), log);
        BeforeInitValidatorEventArgs validators = new BeforeInitValidatorEventArgs(page);
        plugin.beforeInitValidator(validators);
        for (AbstractEntryValidateHandler validator : validators.getValidators()) {
            validator.validate(bills, log);
        }
        List<ImportBillData> passed = bills.stream().filter(bill -> !log.getErrors().containsKey(bill.getStartIndex()))
                .collect(Collectors.toList());
        plugin.beforeBackFillData(new BeforeBackFillDataEventArgs(passed));
        page.getModel().beginInit();
        for (ImportBillData bill : passed) {
            int row = page.getModel().createNewEntryRow(ENTRY);
            bill.getData().getJSONObject(ENTRY).forEach((key, value) -> {
                DynamicProperty property = rowType.getProperty(key);
                if (property == null || property.isEntry()) {
                    return;
                }
                if (value instanceof JSONObject) {
                    // a reference by its id; a multilingual text by its first language
                    value = property.isBasedata() ? ((JSONObject) value).get("id")
                            : ((JSONObject) value).values().stream().findFirst().orElse(null);
                }
                page.getModel().setValue(key, property.isBasedata() || value == null ? value
                        : Store.convert(property, value), row);
            });
        }
        page.getModel().endInit();
        plugin.afterBackFillData(new AfterBackFillDataEventArgs(page));
        return log;
    }

    /** A row of the file as entry data: FIELD.PROPERTY columns as {PROPERTY: value}, flags and dates converted. */
    private static JSONObject entryData(JSONObject row, DynamicObjectType rowType, Map<String, String> formats) {
        JSONObject data = new JSONObject(true);
        row.forEach((column, value) -> {
            int dot = column.indexOf('.');
            String field = dot < 0 ? column : column.substring(0, dot);
            DynamicProperty property = rowType.getProperty(field);
            if (dot > 0) {
                data.computeIfAbsent(field, key -> new JSONObject());
                ((JSONObject) data.get(field)).put(column.substring(dot + 1), value);
            } else if (property != null && property.isBasedata()) {
                data.put(field, new JSONObject().fluentPut(formats.getOrDefault(field, "number"), value));
            } else if (property != null && "boolean".equals(property.getKind())) {
                data.put(field, "true".equals(String.valueOf(value)) || "是".equals(value) ? Boolean.TRUE
                        : "false".equals(String.valueOf(value)) || "否".equals(value) ? Boolean.FALSE : value);
            } else if (property != null && "date".equals(property.getKind()) && value instanceof String) {
                data.put(field, Store.parseDate((String) value));
            } else {
                data.put(field, value);
            }
        });
        return data;
    }

    /** Each reference given by a property gets the id of the row that has it, within the plugin's filters; a row
     * whose reference is not found is refused. */
    private static void lookUpReferences(HREntryImportPlugin plugin, String formId, List<ImportBillData> bills,
            DynamicObjectType rowType, Map<String, String> formats, ImportLog log) {
        Map<String, QFilter[]> filters = new HashMap<>();
        for (ImportBillData bill : bills) {
            JSONObject data = bill.getData().getJSONObject(ENTRY);
            for (String field : new ArrayList<>(data.keySet())) {
                DynamicProperty property = rowType.getProperty(field);
                if (property == null || !property.isBasedata() || !(data.get(field) instanceof JSONObject)) {
                    continue;
                }
                QFilter[] fieldFilters = filters.computeIfAbsent(field, key -> {
                    BeforeQueryRefBdEventArgs args = new BeforeQueryRefBdEventArgs(formId, key,
                            property.getRefEntity(), bills, new QFilter[0]);
                    plugin.beforeQueryRefBd(args);
                    return args.getFilters();
                });
                JSONObject reference = data.getJSONObject(field);
                String format = formats.getOrDefault(field, "number");
                Object given = reference.get(format);
                Object id = Store.get().loadAll(property.getRefEntity()).stream().filter(row -> given != null
                        && given.toString().equals(row.getString(format)) && QFilter.matches(row, fieldFilters))
                        .findFirst().map(DynamicObject::getPkValue).orElse(null);
                if (id != null) {
                    reference.put("id", id);
                } else if (given != null) {
                    log.writeErrorLog(bill.getStartIndex(), field + " " + given + " not found");
                }
            }
        }
    }
}
