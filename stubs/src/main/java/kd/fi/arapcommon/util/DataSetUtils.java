// Replacement for the shared AR/AP module's DataSet helpers; not the module's code.
package kd.fi.arapcommon.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.fi.arapcommon.report.SumParam;

public class DataSetUtils {

    private static final String SUM_LEVEL = "sumlevel";

    /**
     * The field names of ds in order, less the excluded ones; a new list.
     */
    public static List<String> getSelectedFields(DataSet ds, String... excluded) {
        List<String> fields = new ArrayList<>();
        for (String field : ds.getRowMeta().getFieldNames()) {
            if (!containsIgnoreCase(Arrays.asList(excluded), field)) {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * a followed by b's rows, b's fields taken in a's order.
     */
    public static DataSet union(DataSet a, DataSet b) {
        return a.union(b.select(a.getRowMeta().getFieldNames()));
    }

    /**
     * GROUP: one row per group with the group and summary fields. SUM: one subtotal row per group
     * and TOTAL: one total row, each with all of ds's fields (group fields kept, summary fields
     * summed, the rest null) and sumlevel 1 or 2, appended when ds lacks it.
     */
    public static DataSet sum(DataSet ds, SumParam param) {
        SumParam.SumType type = param.getSumType();
        RowMeta meta = ds.getRowMeta();
        List<String> groupFields = type == SumParam.SumType.TOTAL ? Collections.<String>emptyList() : param.getGroupByFields();
        int[] groupIdx = indexes(meta, groupFields);
        int[] sumIdx = indexes(meta, param.getSummaryFields());

        // group key -> {first row's group values, sums}
        Map<List<Object>, Object[][]> groups = new LinkedHashMap<>();
        if (type == SumParam.SumType.TOTAL) {
            groups.put(Collections.emptyList(), new Object[][]{new Object[0], zeros(sumIdx.length)});
        }
        for (Row row : ds.copy()) {
            Object[] groupValues = new Object[groupIdx.length];
            List<Object> key = new ArrayList<>(groupIdx.length);
            for (int i = 0; i < groupIdx.length; i++) {
                groupValues[i] = row.get(groupIdx[i]);
                key.add(keyOf(groupValues[i]));
            }
            Object[] sums = groups.computeIfAbsent(key, k -> new Object[][]{groupValues, zeros(sumIdx.length)})[1];
            for (int i = 0; i < sumIdx.length; i++) {
                Object value = row.get(sumIdx[i]);
                if (value != null) {
                    sums[i] = ((BigDecimal) sums[i]).add(toBigDecimal(value));
                }
            }
        }

        Field[] fields = meta.getFields();
        List<Field> outFields = new ArrayList<>();
        int[] groupPos = new int[groupIdx.length];
        int[] sumPos = new int[sumIdx.length];
        int levelPos = -1;
        if (type == SumParam.SumType.GROUP) {
            for (int i = 0; i < groupIdx.length; i++) {
                groupPos[i] = outFields.size();
                outFields.add(fields[groupIdx[i]]);
            }
            for (int i = 0; i < sumIdx.length; i++) {
                sumPos[i] = outFields.size();
                outFields.add(new Field(fields[sumIdx[i]].getName(), DataType.BigDecimalType));
            }
        } else {
            for (Field field : fields) {
                outFields.add(field);
            }
            groupPos = groupIdx;
            for (int i = 0; i < sumIdx.length; i++) {
                sumPos[i] = sumIdx[i];
                outFields.set(sumIdx[i], new Field(fields[sumIdx[i]].getName(), DataType.BigDecimalType));
            }
            levelPos = meta.getFieldIndex(SUM_LEVEL);
            if (levelPos < 0) {
                levelPos = outFields.size();
                outFields.add(new Field(SUM_LEVEL, DataType.IntegerType));
            } else {
                outFields.set(levelPos, new Field(fields[levelPos].getName(), DataType.IntegerType));
            }
        }

        DataSetBuilder builder = Algo.create(DataSetUtils.class.getName() + ".sum")
                .createDataSetBuilder(new RowMeta(outFields.toArray(new Field[0])));
        for (Object[][] group : groups.values()) {
            Object[] out = new Object[outFields.size()];
            for (int i = 0; i < groupPos.length; i++) {
                out[groupPos[i]] = group[0][i];
            }
            for (int i = 0; i < sumPos.length; i++) {
                out[sumPos[i]] = group[1][i];
            }
            if (levelPos >= 0) {
                out[levelPos] = type == SumParam.SumType.SUM ? 1 : 2;
            }
            builder.append(out);
        }
        return builder.build();
    }

    /**
     * ds followed by the rows of each non-null param, ds given sumlevel 0 when it lacks the field.
     */
    public static DataSet sum(DataSet ds, List<SumParam> params) {
        DataSet result = ds;
        if (ds.getRowMeta().getFieldIndex(SUM_LEVEL) < 0 && params.stream().anyMatch(p -> p != null)) {
            result = ds.addField("0", SUM_LEVEL);
        }
        for (SumParam param : params) {
            if (param != null) {
                result = result.union(sum(ds, param));
            }
        }
        return result;
    }

    /**
     * As sum, keeping only the group, summary and sumlevel fields.
     */
    public static DataSet sumAndSelectField(DataSet ds, SumParam param) {
        return selectSumFields(sum(ds, param), Collections.singletonList(param));
    }

    public static DataSet sumAndSelectField(DataSet ds, List<SumParam> params) {
        return selectSumFields(sum(ds, params), params);
    }

    private static DataSet selectSumFields(DataSet ds, List<SumParam> params) {
        Set<String> kept = new LinkedHashSet<>();
        kept.add(SUM_LEVEL);
        for (SumParam param : params) {
            if (param != null) {
                param.getGroupByFields().forEach(f -> kept.add(f.toLowerCase()));
                param.getSummaryFields().forEach(f -> kept.add(f.toLowerCase()));
            }
        }
        List<String> fields = new ArrayList<>();
        for (String field : ds.getRowMeta().getFieldNames()) {
            if (kept.contains(field.toLowerCase())) {
                fields.add(field);
            }
        }
        return ds.select(fields.toArray(new String[0]));
    }

    private static int[] indexes(RowMeta meta, List<String> names) {
        int[] idx = new int[names.size()];
        for (int i = 0; i < idx.length; i++) {
            idx[i] = meta.getFieldIndex(names.get(i));
            if (idx[i] < 0) {
                throw new IllegalArgumentException("No field " + names.get(i) + " in the data set.");
            }
        }
        return idx;
    }

    private static Object[] zeros(int length) {
        Object[] zeros = new Object[length];
        Arrays.fill(zeros, BigDecimal.ZERO);
        return zeros;
    }

    /** Numbers group by value and dates by time, whatever their class. */
    private static Object keyOf(Object value) {
        if (value instanceof Number) {
            return toBigDecimal(value).stripTrailingZeros();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return value;
    }

    private static BigDecimal toBigDecimal(Object value) {
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    private static boolean containsIgnoreCase(List<String> names, String name) {
        for (String n : names) {
            if (n.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
}
