// Replacement for the shared AR/AP module's summary parameter; not the module's code.
package kd.fi.arapcommon.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What DataSetUtils.sum adds up: the group-by fields (never null) and the summary fields.
 */
public class SumParam {

    public enum SumType {
        /** One row per group with the group and summary fields. */
        GROUP,
        /** One subtotal row per group, sumlevel 1. */
        SUM,
        /** One total row, sumlevel 2. */
        TOTAL
    }

    private final SumType sumType;
    private List<String> groupByFields = new ArrayList<>();
    private List<String> summaryFields = new ArrayList<>();

    public SumParam(SumType sumType) {
        this.sumType = sumType;
    }

    public SumType getSumType() {
        return sumType;
    }

    public List<String> getGroupByFields() {
        return groupByFields;
    }

    public void setGroupByFields(List<String> groupByFields) {
        this.groupByFields = groupByFields == null ? new ArrayList<>() : new ArrayList<>(groupByFields);
    }

    public List<String> getSummaryFields() {
        return summaryFields;
    }

    public void setSummaryFields(List<String> summaryFields) {
        this.summaryFields = summaryFields == null ? new ArrayList<>() : new ArrayList<>(summaryFields);
    }

    public void addSummaryField(String... fields) {
        summaryFields.addAll(Arrays.asList(fields));
    }
}
