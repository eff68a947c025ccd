// Stand-in for the platform's in-memory data set engine; not the platform's code.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.ToIntFunction;

/** A DataSet over rows held in memory; rows are never changed once the set is made. */
final class MemDataSet implements DataSet {
    private static final List<DataType> NUMBER_TYPES =
            Arrays.asList(DataType.IntegerType, DataType.LongType, DataType.BigDecimalType);

    private final RowMeta meta;
    private final List<Object[]> rows;
    private int cursor;

    private MemDataSet(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        this.rows = rows;
    }

    /** A set over new row arrays; a number is widened to the number type of its column. */
    static MemDataSet of(Field[] fields, List<Object[]> rows) {
        for (Object[] row : rows) {
            if (row.length != fields.length) {
                throw new IllegalArgumentException("A row has " + row.length + " values for " + fields.length + " fields");
            }
            for (int i = 0; i < row.length; i++) {
                DataType type = fields[i].getDataType();
                if (row[i] instanceof Number && !(row[i] instanceof BigDecimal) && type == DataType.BigDecimalType) {
                    row[i] = Expr.big((Number) row[i]);
                } else if (row[i] instanceof Integer && type == DataType.LongType) {
                    row[i] = ((Integer) row[i]).longValue();
                }
            }
        }
        return new MemDataSet(new RowMeta(fields), rows);
    }

    @Override
    public RowMeta getRowMeta() {
        return meta;
    }

    @Override
    public boolean hasNext() {
        return cursor < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new ArrayRow(meta, rows.get(cursor++));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public DataSet copy() {
        return new MemDataSet(meta, rows);
    }

    @Override
    public void close() {
        // Nothing is held open.
    }

    @Override
    public DataSet select(String... items) {
        List<Expr.Item> parsed = new ArrayList<>();
        for (String item : Expr.split(items)) {
            parsed.add(Expr.item(item, meta::getFieldIndex, false));
        }
        return project(parsed, meta.getFields(), rows);
    }

    @Override
    public DataSet filter(String expr) {
        Expr.Node node = Expr.item(expr, meta::getFieldIndex, false).node;
        List<Object[]> kept = new ArrayList<>();
        for (Object[] row : rows) {
            if (Boolean.TRUE.equals(node.eval(row))) {
                kept.add(row);
            }
        }
        return new MemDataSet(meta, kept);
    }

    @Override
    public DataSet addField(String expr, String alias) {
        List<Expr.Item> items = allFields();
        Expr.Item item = Expr.item(expr, meta::getFieldIndex, false);
        item.alias = alias;
        items.add(item);
        return project(items, meta.getFields(), rows);
    }

    @Override
    public DataSet addNullField(String... names) {
        List<Expr.Item> items = allFields();
        for (String name : names) {
            Expr.Item item = Expr.item("null", meta::getFieldIndex, false);
            item.alias = name;
            items.add(item);
        }
        return project(items, meta.getFields(), rows);
    }

    @Override
    public DataSet union(DataSet other) {
        Field[] a = meta.getFields();
        Field[] b = other.getRowMeta().getFields();
        if (a.length != b.length) {
            throw new IllegalArgumentException("Union of " + a.length + " and " + b.length + " fields");
        }
        Field[] fields = new Field[a.length];
        for (int i = 0; i < a.length; i++) {
            fields[i] = new Field(a[i].getName(), widen(a[i].getDataType(), b[i].getDataType()));
        }
        List<Object[]> all = new ArrayList<>();
        for (Object[] row : rows) {
            all.add(row.clone());
        }
        for (Object[] row : ((MemDataSet) other).rows) {
            all.add(row.clone());
        }
        return of(fields, all);
    }

    @Override
    public DataSet orderBy(String[] items) {
        Comparator<Object[]> order = (x, y) -> 0;
        for (String text : Expr.split(items)) {
            Expr.Item item = Expr.item(text, meta::getFieldIndex, true);
            Comparator<Object[]> c = (x, y) -> Expr.compareNullsFirst(item.node.eval(x), item.node.eval(y));
            order = order.thenComparing(item.desc ? c.reversed() : c);
        }
        List<Object[]> sorted = new ArrayList<>(rows);
        sorted.sort(order);
        return new MemDataSet(meta, sorted);
    }

    @Override
    public GroupbyDataSet groupBy(String[] fields) {
        return new Group(fields);
    }

    @Override
    public JoinDataSet join(DataSet other) {
        return new Join((MemDataSet) other, JoinType.INNER);
    }

    @Override
    public JoinDataSet join(DataSet other, JoinType type) {
        return new Join((MemDataSet) other, type);
    }

    @Override
    public JoinDataSet leftJoin(DataSet other) {
        return new Join((MemDataSet) other, JoinType.LEFT);
    }

    private List<Expr.Item> allFields() {
        List<Expr.Item> items = new ArrayList<>();
        for (int i = 0; i < meta.getFields().length; i++) {
            items.add(Expr.field(i));
        }
        return items;
    }

    /** Evaluates the items over rows of the given fields. */
    private static MemDataSet project(List<Expr.Item> items, Field[] source, List<Object[]> rows) {
        List<Object[]> result = new ArrayList<>(rows.size());
        for (Object[] row : rows) {
            Object[] values = new Object[items.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = items.get(i).node.eval(row);
            }
            result.add(values);
        }
        Field[] fields = new Field[items.size()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = field(items.get(i), source, result, i, false);
        }
        return of(fields, result);
    }

    /**
     * The output field of an item: named by the alias, else the plain field's name, else the item
     * text; a plain field keeps its type unless summed, else the values give the type.
     */
    private static Field field(Expr.Item item, Field[] source, List<Object[]> rows, int column, boolean summed) {
        Field plain = item.field >= 0 ? source[item.field] : null;
        String name = item.alias != null ? item.alias : plain != null ? plain.getName() : item.text;
        DataType fallback = plain != null ? plain.getDataType() : DataType.AnyType;
        return new Field(name, plain != null && !summed ? fallback : typeOf(rows, column, fallback));
    }

    /** The type of the values in that column: the first non-null one's, numbers widened; else the fallback. */
    private static DataType typeOf(List<Object[]> rows, int column, DataType fallback) {
        DataType type = DataType.AnyType;
        for (Object[] row : rows) {
            Object v = row[column];
            DataType t = v == null ? DataType.AnyType
                    : v instanceof Integer ? DataType.IntegerType
                    : v instanceof Long ? DataType.LongType
                    : v instanceof Number ? DataType.BigDecimalType
                    : v instanceof String ? DataType.StringType
                    : v instanceof Boolean ? DataType.BooleanType
                    : v instanceof Date ? DataType.DateType : DataType.AnyType;
            type = widen(type, t);
        }
        return type == DataType.AnyType ? fallback : type;
    }

    /** The first known type of the two, or the wider one when both are number types. */
    private static DataType widen(DataType a, DataType b) {
        if (a == DataType.AnyType) {
            return b;
        }
        int x = NUMBER_TYPES.indexOf(a);
        int y = NUMBER_TYPES.indexOf(b);
        return x >= 0 && y >= 0 ? NUMBER_TYPES.get(Math.max(x, y)) : a;
    }

    private final class Group implements GroupbyDataSet {
        private final List<Expr.Item> keys = new ArrayList<>();
        /** Summed items; null stands for count. */
        private final List<Expr.Item> aggregates = new ArrayList<>();

        Group(String[] fields) {
            for (String field : Expr.split(fields)) {
                keys.add(Expr.item(field, meta::getFieldIndex, false));
            }
        }

        @Override
        public GroupbyDataSet sum(String field) {
            aggregates.add(Expr.item(field, meta::getFieldIndex, false));
            return this;
        }

        @Override
        public GroupbyDataSet sum(String field, String alias) {
            Expr.Item item = Expr.item(field, meta::getFieldIndex, false);
            item.alias = alias;
            aggregates.add(item);
            return this;
        }

        @Override
        public GroupbyDataSet count() {
            aggregates.add(null);
            return this;
        }

        @Override
        public DataSet finish() {
            int n = keys.size();
            // Groups in order of first appearance; numbers and dates match by value, null by null.
            Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
            for (Object[] row : rows) {
                Object[] keyValues = new Object[n];
                List<Object> key = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    keyValues[i] = keys.get(i).node.eval(row);
                    key.add(Expr.key(keyValues[i]));
                }
                Object[] acc = groups.computeIfAbsent(key, k -> Arrays.copyOf(keyValues, n + aggregates.size()));
                for (int j = 0; j < aggregates.size(); j++) {
                    Expr.Item item = aggregates.get(j);
                    Object v = item == null ? (Object) 1L : item.node.eval(row);
                    if (v != null) {
                        acc[n + j] = acc[n + j] == null ? v : Expr.arith('+', acc[n + j], v);
                    }
                }
            }
            List<Object[]> result = new ArrayList<>(groups.values());
            Field[] source = meta.getFields();
            Field[] fields = new Field[n + aggregates.size()];
            for (int i = 0; i < n; i++) {
                fields[i] = field(keys.get(i), source, result, i, false);
            }
            for (int j = 0; j < aggregates.size(); j++) {
                Expr.Item item = aggregates.get(j);
                fields[n + j] = item == null ? new Field("count", DataType.LongType) : field(item, source, result, n + j, true);
            }
            return of(fields, result);
        }
    }

    private final class Join implements JoinDataSet {
        private final MemDataSet right;
        private final JoinType type;
        private final List<Expr.Item> leftKeys = new ArrayList<>();
        private final List<Expr.Item> rightKeys = new ArrayList<>();
        private final List<Expr.Item> selected = new ArrayList<>();
        private final Field[] fields;

        Join(MemDataSet right, JoinType type) {
            this.right = right;
            this.type = type;
            Field[] l = meta.getFields();
            Field[] r = right.meta.getFields();
            fields = Arrays.copyOf(l, l.length + r.length);
            System.arraycopy(r, 0, fields, l.length, r.length);
        }

        @Override
        public JoinDataSet on(String leftField, String rightField) {
            leftKeys.add(Expr.item(leftField, meta::getFieldIndex, false));
            rightKeys.add(Expr.item(rightField, right.meta::getFieldIndex, false));
            return this;
        }

        @Override
        public JoinDataSet select(String[] items) {
            return select(items, new String[0]);
        }

        @Override
        public JoinDataSet select(String[] leftItems, String[] rightItems) {
            // Joined rows hold the left values then the right ones; a name is looked up on the
            // list's own side first, then on the other side.
            int width = meta.getFields().length;
            ToIntFunction<String> onLeft = meta::getFieldIndex;
            ToIntFunction<String> onRight = name -> {
                int i = right.meta.getFieldIndex(name);
                return i < 0 ? -1 : width + i;
            };
            for (String item : Expr.split(leftItems)) {
                selected.add(Expr.item(item, name -> either(onLeft, onRight, name), false));
            }
            for (String item : Expr.split(rightItems)) {
                selected.add(Expr.item(item, name -> either(onRight, onLeft, name), false));
            }
            return this;
        }

        private int either(ToIntFunction<String> first, ToIntFunction<String> second, String name) {
            int i = first.applyAsInt(name);
            return i >= 0 ? i : second.applyAsInt(name);
        }

        @Override
        public DataSet finish() {
            // Right rows by key; a key holding null matches nothing.
            Map<List<Object>, List<Integer>> index = new HashMap<>();
            for (int i = 0; i < right.rows.size(); i++) {
                List<Object> key = key(rightKeys, right.rows.get(i));
                if (key != null) {
                    index.computeIfAbsent(key, k -> new ArrayList<>()).add(i);
                }
            }
            boolean[] matched = new boolean[right.rows.size()];
            List<Object[]> joined = new ArrayList<>();
            for (Object[] l : rows) {
                List<Object> key = key(leftKeys, l);
                List<Integer> hits = key == null ? null : index.get(key);
                if (hits != null) {
                    for (int i : hits) {
                        joined.add(concat(l, right.rows.get(i)));
                        matched[i] = true;
                    }
                } else if (type == JoinType.LEFT || type == JoinType.FULL) {
                    joined.add(concat(l, null));
                }
            }
            if (type == JoinType.RIGHT || type == JoinType.FULL) {
                for (int i = 0; i < matched.length; i++) {
                    if (!matched[i]) {
                        joined.add(concat(null, right.rows.get(i)));
                    }
                }
            }
            List<Expr.Item> items = selected;
            if (items.isEmpty()) {
                items = new ArrayList<>();
                for (int i = 0; i < fields.length; i++) {
                    items.add(Expr.field(i));
                }
            }
            return project(items, fields, joined);
        }

        private List<Object> key(List<Expr.Item> keys, Object[] row) {
            List<Object> key = new ArrayList<>(keys.size());
            for (Expr.Item item : keys) {
                Object v = item.node.eval(row);
                if (v == null) {
                    return null;
                }
                key.add(Expr.key(v));
            }
            return key;
        }

        private Object[] concat(Object[] l, Object[] r) {
            int width = meta.getFields().length;
            Object[] row = new Object[fields.length];
            if (l != null) {
                System.arraycopy(l, 0, row, 0, width);
            }
            if (r != null) {
                System.arraycopy(r, 0, row, width, fields.length - width);
            }
            return row;
        }
    }

    private static final class ArrayRow implements Row {
        private final RowMeta meta;
        private final Object[] values;

        ArrayRow(RowMeta meta, Object[] values) {
            this.meta = meta;
            this.values = values;
        }

        @Override
        public Object get(int index) {
            return values[index];
        }

        @Override
        public Object get(String field) {
            int i = meta.getFieldIndex(field);
            if (i < 0) {
                throw new IllegalArgumentException("No field " + field + " in " + Arrays.toString(meta.getFieldNames()));
            }
            return values[i];
        }

        @Override
        public String getString(String field) {
            Object v = get(field);
            return v == null ? null : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
        }

        @Override
        public Long getLong(String field) {
            Number v = (Number) get(field);
            return v == null ? null : v.longValue();
        }

        @Override
        public Integer getInteger(String field) {
            Number v = (Number) get(field);
            return v == null ? null : v.intValue();
        }

        @Override
        public BigDecimal getBigDecimal(String field) {
            Number v = (Number) get(field);
            return v == null ? null : Expr.big(v);
        }

        @Override
        public Boolean getBoolean(String field) {
            Object v = get(field);
            return v == null || v instanceof Boolean ? (Boolean) v : ((Number) v).intValue() != 0;
        }

        @Override
        public Date getDate(String field) {
            return (Date) get(field);
        }
    }
}
