// Stand-in for the platform's report list model; not the platform's code.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.DynamicObject;

public interface IReportListModel {

    DynamicObject getRowData(int rowIndex);
}
