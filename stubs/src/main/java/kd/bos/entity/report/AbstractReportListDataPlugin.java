// Stand-in for the platform's report list data plug-in base; not the platform's code.
package kd.bos.entity.report;

import kd.bos.algo.DataSet;

public abstract class AbstractReportListDataPlugin {

    /** The rows of the report; selectedObj is the node selected in the report's tree, if any. */
    public abstract DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable;
}
