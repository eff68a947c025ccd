// Replacement for the shared AR/AP module's aging parameter; not the module's code.
package kd.fi.arapcommon.report.acctage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.fi.arapcommon.report.SumParam;

/**
 * What an aging query reads: the bill entity and its filters, the query date, the aging groups,
 * the statistical dimensions and the amount fields.
 */
public class AcctageRptParam {

    /** An amount column: its source field on the bill ("" when computed) and its alias. */
    public static class AmtField {
        private final String source;
        private final String alias;
        private final boolean fromBill;

        AmtField(String source, String alias, boolean fromBill) {
            this.source = source;
            this.alias = alias;
            this.fromBill = fromBill;
        }

        public String getSource() {
            return source;
        }

        public String getAlias() {
            return alias;
        }

        public boolean isFromBill() {
            return fromBill;
        }
    }

    private String entity;
    private String entryName;
    private List<Object> orgIds = new ArrayList<>();
    private List<Object> currencyIds = new ArrayList<>();
    private String asstactType;
    private List<Object> asstactPks = new ArrayList<>();
    private List<DynamicObject> billTypes;
    private List<AcctageGroup> groups = new ArrayList<>();
    private Date queryDate;
    private boolean recoverHistoryData;
    private boolean autoSum;
    private boolean showTotal;
    private boolean isHyperLinkClick;
    private String compareDateFieldKey;
    private String compareDateField;
    private List<QFilter> filters = new ArrayList<>();
    private final Map<String, String> statisticalDimentions = new LinkedHashMap<>();
    private Pair<String, String>[] analysisAmtFields;
    private final List<AmtField> statisticalAmtFields = new ArrayList<>();

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public List<Object> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(List<Object> orgIds) {
        this.orgIds = orgIds;
    }

    public List<Object> getCurrencyIds() {
        return currencyIds;
    }

    public void setCurrencyIds(List<Object> currencyIds) {
        this.currencyIds = currencyIds;
    }

    public String getAsstactType() {
        return asstactType;
    }

    public void setAsstactType(String asstactType) {
        this.asstactType = asstactType;
    }

    public List<Object> getAsstactPks() {
        return asstactPks;
    }

    public void setAsstactPks(List<Object> asstactPks) {
        this.asstactPks = asstactPks;
    }

    public List<DynamicObject> getBillTypes() {
        return billTypes;
    }

    public void setBillTypes(List<DynamicObject> billTypes) {
        this.billTypes = billTypes;
    }

    public List<AcctageGroup> getGroups() {
        return groups;
    }

    /**
     * Takes AcctageGroup items, or the group texts of the report's filter.
     */
    public void setGroups(List<?> groups) {
        List<AcctageGroup> converted = new ArrayList<>();
        if (groups != null) {
            for (Object group : groups) {
                converted.add(group instanceof AcctageGroup ? (AcctageGroup) group : parseGroup(group.toString().trim()));
            }
        }
        this.groups = converted;
    }

    /** "0-30" is 0 to 30 days, "61-" 61 days and more. */
    private static AcctageGroup parseGroup(String text) {
        String[] days = text.split("-", 2);
        String end = days.length > 1 ? days[1].trim() : "";
        return new AcctageGroup(text, Integer.valueOf(days[0].trim()), end.isEmpty() ? null : Integer.valueOf(end));
    }

    public Date getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(Date queryDate) {
        this.queryDate = queryDate;
    }

    public boolean isRecoverHistoryData() {
        return recoverHistoryData;
    }

    public void setRecoverHistoryData(boolean recoverHistoryData) {
        this.recoverHistoryData = recoverHistoryData;
    }

    public boolean isAutoSum() {
        return autoSum;
    }

    public void setAutoSum(boolean autoSum) {
        this.autoSum = autoSum;
    }

    /** Switches the subtotal and total rows on (the customizer does). */
    public void setShowTotal(boolean showTotal) {
        this.showTotal = showTotal;
    }

    public void setIsHyperLinkClick(boolean isHyperLinkClick) {
        this.isHyperLinkClick = isHyperLinkClick;
    }

    /**
     * The filter's key of the date aging is counted from, and its property on the bill.
     */
    public void setCompareDateField(String key, String property) {
        this.compareDateFieldKey = key;
        this.compareDateField = property;
    }

    public String getCompareDateFieldKey() {
        return compareDateFieldKey;
    }

    public String getCompareDateField() {
        return compareDateField;
    }

    /**
     * The live list of bill filters.
     */
    public List<QFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<QFilter> filters) {
        this.filters = new ArrayList<>(filters);
    }

    public void addStatisticalDimention(String field, String alias) {
        statisticalDimentions.put(field, alias);
    }

    public void addStatisticalDimentions(String[] fields) {
        for (String field : fields) {
            addStatisticalDimention(field, field);
        }
    }

    /**
     * Bill field -> alias, in the order added.
     */
    public Map<String, String> getStatisticalDimentions() {
        return statisticalDimentions;
    }

    public Pair<String, String>[] getAnalysisAmtFields() {
        return analysisAmtFields;
    }

    public void setAnalysisAmtFields(Pair<String, String>[] analysisAmtFields) {
        this.analysisAmtFields = analysisAmtFields;
    }

    public void addStatisticalAmtField(String source, String alias, boolean fromBill) {
        statisticalAmtFields.add(new AmtField(source, alias, fromBill));
    }

    public List<AmtField> getStatisticalAmtFields() {
        return statisticalAmtFields;
    }

    /** GROUP by the dimension aliases over all amount aliases. */
    public SumParam getStatisticalSumParam() {
        return sumParam(SumParam.SumType.GROUP, new ArrayList<>(statisticalDimentions.values()));
    }

    /** Subtotals by the first dimension (bill id and number aside) when there are two or more; null unless totals are on. */
    public SumParam getSumParam() {
        List<String> dimensions = new ArrayList<>(statisticalDimentions.values());
        dimensions.removeAll(Arrays.asList("id", "billno"));
        return showTotal && dimensions.size() > 1 ? sumParam(SumParam.SumType.SUM, dimensions.subList(0, 1)) : null;
    }

    /** The total row, null unless totals are on; its group-by fields name the dimension columns sumAndSelectField keeps. */
    public SumParam getTotalSumParam() {
        return showTotal ? sumParam(SumParam.SumType.TOTAL, new ArrayList<>(statisticalDimentions.values())) : null;
    }

    private SumParam sumParam(SumParam.SumType type, List<String> groupByFields) {
        SumParam param = new SumParam(type);
        param.setGroupByFields(groupByFields);
        for (AmtField field : statisticalAmtFields) {
            param.addSummaryField(field.getAlias());
        }
        return param;
    }
}
