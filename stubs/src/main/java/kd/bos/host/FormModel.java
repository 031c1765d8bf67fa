// Host stand-in: the data model of one page. setValue fires propertyChanged on the page's plugins (not
// between beginInit and endInit) and journals the change.
package kd.bos.host;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.IFormPlugin;

public class FormModel implements IDataModel {

    private final FormView view;
    private MainEntityType type;
    private DynamicObject data;
    private boolean changed;
    private int init;

    /** Each entry's current row: the row last created or changed. */
    private final java.util.Map<String, Integer> currentRows = new java.util.HashMap<>();

    FormModel(FormView view, MainEntityType type) {
        this.view = view;
        this.type = type;
        this.data = new DynamicObject(type);
    }

    /** A new data entity with the defaults of the page's metadata ("defaults": field -> value), its creator and creation time. */
    void createNewData() {
        data = new DynamicObject(type);
        com.alibaba.fastjson.JSONObject defaults = Metadata.json(view.getFormShowParameter().getFormId())
                .getJSONObject("defaults");
        if (defaults != null) {
            defaults.forEach((key, value) -> data.set(key, Store.convert(type.getProperty(key), value)));
        }
        // a new bill is the current user's, created now
        if (type.getProperty("creator") != null && data.get("creator") == null) {
            data.set("creator", Store.get().load("bos_user", kd.bos.context.RequestContext.get().getCurrUserId()));
        }
        if (type.getProperty("createtime") != null && data.get("createtime") == null) {
            data.set("createtime", new java.util.Date());
        }
        // a code rule that numbers a bill when it is created
        if (Metadata.json(view.getFormShowParameter().getFormId()).getBooleanValue("numberonnew")) {
            data.set("billno", kd.bos.servicehelper.coderule.CodeRuleServiceHelper.getNumbers(
                    view.getFormShowParameter().getFormId(), java.util.Collections.singletonList(data)).get(0));
        }
        changed = false;
    }

    /** Loads the stored row; a missing one leaves an empty entity. */
    void load(long id) {
        DynamicObject stored = Store.get().load(view.getFormShowParameter().getFormId(), id);
        data = stored == null ? new DynamicObject(type) : stored;
        changed = false;
    }

    /** New data that a plugin created (createNewData). */
    void setNewData(DynamicObject newData) {
        data = newData;
        changed = false;
    }

    /** The entity type that a plugin gave the page (getEntityType). */
    void setType(MainEntityType type) {
        this.type = type;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public Object getValue(String key) {
        String entry = type.getProperty(key) == null ? entryOf(key) : null;
        return entry == null ? data.get(key) : getValue(key, currentRows.getOrDefault(entry, 0));
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        DynamicObject row = entryRow(key, rowIndex);
        return row == null ? data.get(key) : row.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = type.getProperty(key) == null ? entryOf(key) : null;
        if (entry != null) {
            // a field of an entry without a row: the entry's current row
            setValue(key, value, currentRows.getOrDefault(entry, 0));
            return;
        }
        set(data, key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        DynamicObject row = entryRow(key, rowIndex);
        if (row != null) {
            currentRows.put(entryOf(key), rowIndex);
        }
        set(row == null ? data : row, key, value, row == null ? -1 : rowIndex);
    }

    private void set(DynamicObject target, String key, Object value, int rowIndex) {
        Object old = target.get(key);
        target.set(key, value);
        Object now = target.get(key);
        if (same(old, now)) {
            return;
        }
        changed = true;
        Host.get().log(view, (rowIndex < 0 ? key : key + "[" + rowIndex + "]") + " = " + Host.text(now));
        if (init == 0) {
            DynamicProperty property = target.getDataEntityType().getProperty(key);
            PropertyChangedArgs args = new PropertyChangedArgs(property,
                    new ChangeData[]{new ChangeData(Math.max(rowIndex, 0), target, old, now)});
            for (IFormPlugin plugin : new java.util.ArrayList<>(view.plugins())) {
                plugin.propertyChanged(args);
            }
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObjectCollection && b instanceof DynamicObjectCollection) {
            return Host.text(a).equals(Host.text(b));
        }
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        return Objects.deepEquals(a, b);
    }

    /** The entry row that holds the field, or null for a header field. */
    /** The entry that has the field, or null. */
    private String entryOf(String key) {
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            if (property.isEntry() && property.getItemType().getProperty(key) != null) {
                return property.getName();
            }
        }
        return null;
    }

    private DynamicObject entryRow(String key, int rowIndex) {
        if ("id".equals(key)) {
            return null;
        }
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            if (property.isEntry() && property.getItemType().getProperty(key) != null) {
                return data.getDynamicObjectCollection(property.getName()).get(rowIndex);
            }
        }
        return null;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public boolean getDataChanged() {
        return changed;
    }

    @Override
    public void beginInit() {
        init++;
    }

    @Override
    public void endInit() {
        init--;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObject row = getEntryEntity(entryKey).addNew();
        currentRows.put(entryKey, getEntryRowCount(entryKey) - 1);
        // a new row takes the defaults of its fields (a reference default is its id)
        for (IDataEntityProperty p : row.getDataEntityType().getProperties()) {
            DynamicProperty property = (DynamicProperty) p;
            Object value = property.getDefValue2().getValue();
            if (value != null && !property.isEntry()) {
                row.set(property.getName(), property.isBasedata()
                        ? Store.get().load(property.getRefEntity(), ((Number) value).longValue()) : Store.convert(property, value));
            }
        }
        return getEntryRowCount(entryKey) - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        int[] rows = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public void deleteEntryRow(String entryKey, int rowIndex) {
        // a row that is not there (the last of an empty entry) is not deleted
        if (rowIndex < 0 || rowIndex >= getEntryEntity(entryKey).size()) {
            return;
        }
        getEntryEntity(entryKey).remove(rowIndex);
        Host.get().log(view, entryKey + "[" + rowIndex + "] deleted");
    }

    /** No context variables are set in this stand-in. */
    @Override
    public Object getContextVariable(String name) {
        return null;
    }
}
