// Stand-in for the host platform's entity service helper, over the in-memory store. Queries load whole rows
// (the select fields are not narrowed); order by takes "field [asc|desc], ...".
package kd.hr.hbp.business.servicehelper;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Metadata;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(Metadata.type(entityName));
    }

    public DynamicObject queryOne(Object pk) {
        return Store.get().load(entityName, ((Number) pk).longValue());
    }

    public DynamicObject queryOne(String fields, Object pk) {
        return queryOne(pk);
    }

    public DynamicObject loadDynamicObject(Object pk) {
        return queryOne(pk);
    }

    public DynamicObject queryOne(String fields, QFilter filter) {
        return queryOne(fields, new QFilter[]{filter});
    }

    /** The first row by that order. */
    public DynamicObject queryOne(String fields, QFilter[] filters, String orderBy) {
        DynamicObject[] rows = query(fields, filters, orderBy);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        DynamicObject[] rows = query(fields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne("", filters);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query("", filters);
    }

    /** The rows as stored (no entity-level rules apply in the stand-in). */
    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return query(fields, filters);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return query(fields, filters, null);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = Store.get().loadAll(entityName).stream()
                .filter(row -> QFilter.matches(row, filters)).collect(Collectors.toList());
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows.sort(order(orderBy));
        }
        return rows.toArray(new DynamicObject[0]);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return java.util.Arrays.stream(pks).map(this::queryOne).filter(java.util.Objects::nonNull)
                .toArray(DynamicObject[]::new);
    }

    public boolean isExists(QFilter filter) {
        return isExists(new QFilter[]{filter});
    }

    public boolean isExists(QFilter[] filters) {
        return query("id", filters).length > 0;
    }

    public Object[] save(DynamicObject[] objects) {
        return java.util.Arrays.stream(objects).map(Store.get()::save).toArray();
    }

    public void updateOne(DynamicObject object) {
        Store.get().save(object);
    }

    public void update(DynamicObject[] objects) {
        save(objects);
    }

    /** The order of an "a desc, b" order-by text. */
    public static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> comparator = (a, b) -> 0;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> one = Comparator.comparing(row -> key(row.get(column(row, words[0]))),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            comparator = comparator.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1])
                    ? one.reversed() : one);
        }
        return comparator;
    }

    /** A field by its name or by its database column (the name with an "f" before it). */
    private static String column(DynamicObject row, String name) {
        boolean isColumn = row.getDataEntityType().getProperty(name) == null && name.startsWith("f")
                && row.getDataEntityType().getProperty(name.substring(1)) != null;
        return isColumn ? name.substring(1) : name;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparable key(Object value) {
        if (value instanceof DynamicObject) {
            return (Comparable) ((DynamicObject) value).getPkValue();
        }
        return (Comparable) value;
    }
}
