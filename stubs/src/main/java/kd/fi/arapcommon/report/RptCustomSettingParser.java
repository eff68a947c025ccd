// Replacement for the shared AR/AP module's report setting parser; not the module's code.
package kd.fi.arapcommon.report;

import java.util.Collection;
import java.util.List;

import kd.bos.orm.query.QFilter;

public interface RptCustomSettingParser {

    List<String> getStatisticalDimensions();

    List<QFilter> getCustomFilters();

    Collection<String> getSortFields();
}
