// Stand-in for the platform's query filter; not the platform's code.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A condition {@code property op value} with conditions joined to it by and/or, in the order
 * given. The property is an entity field name, or {@code prefix.field} for an entry or basedata
 * field.
 */
public class QFilter {

    private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", ">", ">=", "<", "<=", "in", "not in", "like");

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        String op = cp == null ? "" : cp.trim().toLowerCase().replaceAll("\\s+", " ");
        if (!OPERATORS.contains(op)) {
            throw new IllegalArgumentException("Unsupported filter operator: " + cp);
        }
        this.property = property;
        this.cp = op;
        this.value = value;
    }

    /** Joins {@code filter} to this one with AND; this filter changes and is returned. */
    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("AND", filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** Joins {@code filter} to this one with OR; this filter changes and is returned. */
    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("OR", filter));
        return this;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    /** The filters joined to this one, in the order they were added (callers pass false: not their nests). */
    public List<QFilterNest> getNests(boolean recursive) {
        return new ArrayList<>(nests);
    }

    /** The SQL condition with {@code ?} placeholders; the values to bind are added to {@code params}. */
    public String toSql(List<Object> params) {
        return build(params);
    }

    @Override
    public String toString() {
        return build(null);
    }

    private String build(List<Object> params) {
        String sql = condition(params);
        for (int i = 0; i < nests.size(); i++) {
            QFilterNest nest = nests.get(i);
            if (i > 0 && !nest.op.equals(nests.get(i - 1).op)) {
                sql = "(" + sql + ")";
            }
            sql = sql + " " + nest.op + " (" + nest.getFilter().build(params) + ")";
        }
        return sql;
    }

    private String condition(List<Object> params) {
        boolean negate = "not in".equals(cp);
        if ("in".equals(cp) || negate) {
            List<Object> values = values(value);
            if (values.isEmpty()) {
                return negate ? "1 = 1" : "1 = 0";
            }
            StringBuilder sql = new StringBuilder(property).append(negate ? " NOT IN (" : " IN (");
            for (int i = 0; i < values.size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(placeholder(values.get(i), params));
            }
            return sql.append(')').toString();
        }
        if (value == null && ("=".equals(cp) || "!=".equals(cp) || "<>".equals(cp))) {
            return property + ("=".equals(cp) ? " IS NULL" : " IS NOT NULL");
        }
        return property + " " + ("!=".equals(cp) ? "<>" : cp.toUpperCase()) + " " + placeholder(value, params);
    }

    private static String placeholder(Object value, List<Object> params) {
        if (params == null) {
            return literal(value);
        }
        if (value instanceof Date) {
            // A DATE column compared with the bound time keeps the time of day, as the platform does.
            params.add(new Timestamp(((Date) value).getTime()));
            return "CAST(? AS TIMESTAMP)";
        }
        params.add(value);
        return "?";
    }

    private static String literal(Object value) {
        if (value == null || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        if (value instanceof Date) {
            return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value) + "'";
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }

    private static List<Object> values(Object value) {
        if (value == null) {
            return Collections.emptyList();
        }
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    /** A filter joined to another one by AND or OR. */
    public static class QFilterNest {

        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
