// Replacement for the shared AR/AP module's aging helper; not the module's code.
package kd.fi.arapcommon.report.acctage;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class AcctageHelper {

    /**
     * The column holding the amount field's share in the group, e.g. balance_0_30, balance_61_max.
     */
    public static String getAmountFieldName(AcctageGroup group, String amountField) {
        return amountField + "_" + group.getBeginDay() + "_" + (group.getEndDay() == null ? "max" : group.getEndDay());
    }

    /**
     * The rows with one column per analysis output and group, holding the output when the row's age
     * (whole days from its date to the query date) falls in the group, else 0. With onePerBill only
     * the row of each id with the earliest date is kept.
     */
    static DataSet divideIntoGroups(DataSet rows, AcctageRptParam param, String dateField, boolean onePerBill) {
        RowMeta meta = rows.getRowMeta();
        Field[] fields = meta.getFields();
        List<Field> outFields = new ArrayList<>(Arrays.asList(fields));
        List<Integer> amounts = new ArrayList<>();
        for (Pair<String, String> analysis : analysisFields(param)) {
            amounts.add(meta.getFieldIndex(analysis.getValue()));
            for (AcctageGroup group : param.getGroups()) {
                outFields.add(new Field(getAmountFieldName(group, analysis.getValue()), DataType.BigDecimalType));
            }
        }
        int dateIndex = meta.getFieldIndex(dateField);
        Map<Object, Object[]> kept = new LinkedHashMap<>();
        for (Row row : rows.copy()) {
            Object[] values = new Object[outFields.size()];
            for (int i = 0; i < fields.length; i++) {
                values[i] = row.get(i);
            }
            Date date = row.getDate(dateField);
            Integer age = date == null || param.getQueryDate() == null ? null : getAge(date, param.getQueryDate());
            int column = fields.length;
            for (int amount : amounts) {
                for (AcctageGroup group : param.getGroups()) {
                    boolean in = age != null && values[amount] != null && age >= group.getBeginDay()
                            && (group.getEndDay() == null || age <= group.getEndDay());
                    values[column++] = in ? values[amount] : BigDecimal.ZERO;
                }
            }
            Object key = onePerBill ? row.get("id") : new Object();
            Object[] earlier = kept.get(key);
            if (earlier == null || date != null && (earlier[dateIndex] == null || date.before((Date) earlier[dateIndex]))) {
                kept.put(key, values);
            }
        }
        DataSetBuilder builder = Algo.create(AcctageHelper.class.getName())
                .createDataSetBuilder(new RowMeta(outFields.toArray(new Field[0])));
        kept.values().forEach(builder::append);
        return builder.build();
    }

    /** The analysis amount fields (source -> output); none when unset. */
    static Pair<String, String>[] analysisFields(AcctageRptParam param) {
        @SuppressWarnings("unchecked")
        Pair<String, String>[] none = new Pair[0];
        return param.getAnalysisAmtFields() == null ? none : param.getAnalysisAmtFields();
    }

    private static int getAge(Date date, Date queryDate) {
        return (int) ChronoUnit.DAYS.between(toLocalDate(date), toLocalDate(queryDate));
    }

    private static LocalDate toLocalDate(Date date) {
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
