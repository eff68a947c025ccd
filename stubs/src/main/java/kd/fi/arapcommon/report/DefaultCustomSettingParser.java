// Replacement for the shared AR/AP module's default report settings; not the module's code.
package kd.fi.arapcommon.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;

/**
 * Statistical dimensions from the filter item "dimensions" (a list or comma-separated text),
 * org,asstacttype,asstact,currency when it is empty; sorted by those dimensions; no custom filters.
 */
public class DefaultCustomSettingParser implements RptCustomSettingParser {

    private static final List<String> DEFAULT_DIMENSIONS = Arrays.asList("org", "asstacttype", "asstact", "currency");

    private final List<String> dimensions;

    public DefaultCustomSettingParser(ReportQueryParam queryParam) {
        FilterInfo filter = queryParam.getFilter();
        dimensions = readDimensions(filter == null ? null : filter.getValue("dimensions"), DEFAULT_DIMENSIONS);
    }

    /**
     * The names in a list or comma-separated text, trimmed; a copy of defaults when there are
     * none.
     */
    public static List<String> readDimensions(Object value, List<String> defaults) {
        List<String> names = new ArrayList<>();
        Collection<?> items = value instanceof Collection ? (Collection<?>) value
                : value == null ? new ArrayList<>() : Arrays.asList(value.toString().split(","));
        for (Object item : items) {
            String name = item == null ? "" : item.toString().trim();
            if (!name.isEmpty()) {
                names.add(name);
            }
        }
        return names.isEmpty() ? new ArrayList<>(defaults) : names;
    }

    @Override
    public List<String> getStatisticalDimensions() {
        return new ArrayList<>(dimensions);
    }

    @Override
    public List<QFilter> getCustomFilters() {
        return new ArrayList<>();
    }

    @Override
    public Collection<String> getSortFields() {
        return new ArrayList<>(dimensions);
    }
}
