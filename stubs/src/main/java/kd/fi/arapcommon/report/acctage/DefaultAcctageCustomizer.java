// Replacement for the shared AR/AP module's default aging customization; not the module's code.
package kd.fi.arapcommon.report.acctage;

import java.util.Arrays;
import java.util.List;

import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.arapcommon.report.DefaultCustomSettingParser;

/**
 * Statistical dimensions from the filter item "dimensions" (a list or comma-separated text),
 * asstacttype,asstact,currency when it is empty, with id and billno first when "showbybill" is
 * set; totals on.
 */
public class DefaultAcctageCustomizer implements AcctageCustomizer {

    private static final List<String> DEFAULT_DIMENSIONS = Arrays.asList("asstacttype", "asstact", "currency");

    private final List<String> dimensions;

    public DefaultAcctageCustomizer(ReportQueryParam queryParam) {
        FilterInfo filter = queryParam.getFilter();
        dimensions = DefaultCustomSettingParser.readDimensions(filter.getValue("dimensions"), DEFAULT_DIMENSIONS);
        if (filter.getBoolean("showbybill")) {
            dimensions.addAll(0, Arrays.asList("id", "billno"));
        }
    }

    @Override
    public void customize(AcctageRptParam param) {
        param.addStatisticalDimentions(dimensions.toArray(new String[0]));
        param.setShowTotal(true);
    }
}
