// Replacement for the shared AR/AP module's account report query; not the module's code.
package kd.fi.arapcommon.report.account;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.util.DateUtils;
import kd.fi.arapcommon.util.EmptyUtils;

/**
 * Detail rows of one bill entity for the account report: the subclass names the entity and the
 * columns selected from it. Org, bill, partner type and ids, currency and the two date ranges
 * filter the query; entry show, accrual direction, voucher and local amount stay on the param and
 * are not applied here.
 */
public abstract class AbstractAccountQuery {

    private static final Pattern ALIASED = Pattern.compile("(?is)(.*?\\S)\\s+(?:as\\s+)?(\\w+)");
    private static final Pattern FIELD = Pattern.compile("\\w+(\\.\\w+)?");

    private final AccountRptParam param;

    protected AbstractAccountQuery(AccountRptParam param) {
        this.param = param;
    }

    /**
     * The entity's rows with the subclass's and the extend selectors, filtered on the source column
     * behind each common name and ordered by billdate.
     */
    public DataSet queryData() {
        String entity = getBillEntity();
        List<String> selector = getFinSelector();
        List<String> extend = param.getExtendField().get(entity);
        if (extend != null) {
            selector.addAll(extend);
        }
        Map<String, String> sources = getSources(selector);
        List<QFilter> filters = new ArrayList<>();
        addIn(filters, sources.get("org"), param.getOrgIds());
        addIn(filters, sources.get("billid"), param.getBillIds());
        if (sources.get("asstacttype") != null && !EmptyUtils.isEmpty(param.getAsstactType())) {
            filters.add(new QFilter(sources.get("asstacttype"), QCP.equals, param.getAsstactType()));
        }
        addIn(filters, sources.get("asstact"), param.getAsstactIds());
        addIn(filters, sources.get("currency"), param.getCurrencyIds());
        addRange(filters, sources.get("billdate"), param.getBeginBizDate(), param.getEndBizDate());
        addRange(filters, sources.get("bookdate"), param.getBeginBookDate(), param.getEndBookDate());
        return QueryServiceHelper.queryDataSet(getClass().getName(), entity, String.join(",", selector),
                filters.toArray(new QFilter[0]), sources.get("billdate"));
    }

    /**
     * The columns selected from the bill entity; a new list the subclass adds to.
     */
    protected List<String> getFinSelector() {
        return new ArrayList<>();
    }

    protected abstract String getBillEntity();

    /** Result name to source field, for items that select a plain field; literals and expressions are left out. */
    private static Map<String, String> getSources(List<String> selector) {
        Map<String, String> sources = new HashMap<>();
        for (String item : selector) {
            Matcher aliased = ALIASED.matcher(item.trim());
            String source = aliased.matches() ? aliased.group(1) : item.trim();
            if (FIELD.matcher(source).matches() && !source.matches("\\d+")) {
                String name = aliased.matches() ? aliased.group(2) : source.substring(source.indexOf('.') + 1);
                sources.putIfAbsent(name.toLowerCase(), source);
            }
        }
        return sources;
    }

    private static void addIn(List<QFilter> filters, String field, Collection<?> values) {
        if (field != null && !EmptyUtils.isEmpty(values)) {
            filters.add(new QFilter(field, QCP.in, values));
        }
    }

    /** Whole days: from the start of begin to the end of end. */
    private static void addRange(List<QFilter> filters, String field, Date begin, Date end) {
        if (field != null && begin != null) {
            filters.add(new QFilter(field, QCP.large_equals, DateUtils.getDataFormat(begin, true)));
        }
        if (field != null && end != null) {
            filters.add(new QFilter(field, QCP.less_equals, DateUtils.getDataFormat(end, false)));
        }
    }
}
