// Stand-in for the host platform's query filter, evaluated on rows of the in-memory store. A filter is one
// condition followed by and/or nests, applied left to right. Paths may be dotted through references; a
// reference compares by its id. Operators: = != <> > >= < <= in, not in, like, is null, is not null.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Predicate<DynamicObject> {

    private final String property;
    private String cp;
    private Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("and", filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("or", filter));
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public List<QFilterNest> getNests(boolean containsChild) {
        return nests;
    }

    /** True when every filter holds for the row. */
    public static boolean matches(DynamicObject row, QFilter... filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean test(DynamicObject row) {
        boolean result = "1".equals(property) ? compare(1, value) == 0 : evaluate(valueOf(row, property));
        for (QFilterNest nest : nests) {
            result = "and".equals(nest.op) ? result && nest.filter.test(row) : result || nest.filter.test(row);
        }
        return result;
    }

    private static Object valueOf(DynamicObject row, String path) {
        // property names are not case sensitive
        Object current = row.get(path.toLowerCase());
        return current instanceof DynamicObject ? ((DynamicObject) current).getPkValue() : current;
    }

    private boolean evaluate(Object actual) {
        switch (cp) {
            case "=":
                return compare(actual, value) == 0;
            case "!=":
            case "<>":
                return compare(actual, value) != 0;
            case ">":
                return actual != null && compare(actual, value) > 0;
            case ">=":
                return actual != null && compare(actual, value) >= 0;
            case "<":
                return actual != null && compare(actual, value) < 0;
            case "<=":
                return actual != null && compare(actual, value) <= 0;
            case "in":
                return values().stream().anyMatch(v -> compare(actual, v) == 0);
            case "not in":
                return values().stream().noneMatch(v -> compare(actual, v) == 0);
            case "like":
                return actual != null && actual.toString().matches(
                        value.toString().replace(".", "\\.").replace("%", ".*").replace("_", "."));
            case "is null":
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            default:
                throw new IllegalArgumentException("unknown compare " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.asList(Arrays.stream((long[]) value).boxed().toArray());
        }
        return value == null ? new ArrayList<>() : Arrays.asList(value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Objects.equals(truth(a), truth(b)) ? 0 : 1;
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        String sa = a == null ? "" : a.toString();
        String sb = b == null ? "" : b.toString();
        return sa.compareTo(sb);
    }

    private static Boolean truth(Object o) {
        return o != null && ("1".equals(o.toString()) || Boolean.parseBoolean(o.toString()));
    }

    private static BigDecimal number(Object o) {
        if (o instanceof Number) {
            return new BigDecimal(o.toString());
        }
        return null;
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nests.isEmpty() ? "" : " " + nests);
    }

    /** One and/or part of a filter. */
    public static class QFilterNest {
        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }

        @Override
        public String toString() {
            return op + " (" + filter + ")";
        }
    }

    /** Changes the comparison (a plugin rewriting a list's filter). */
    public void __setCP(String cp) {
        this.cp = cp.trim().toLowerCase();
    }

    /** Changes the value compared with (a plugin rewriting a list's filter). */
    public void __setValue(Object value) {
        this.value = value;
    }
}
