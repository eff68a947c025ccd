// Stand-in for the platform's report list control; not the platform's code.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.IReportListModel;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

/** The report grid: it holds the shown rows. */
public class ReportList extends Control {

    private DynamicObjectCollection rows = new DynamicObjectCollection();
    private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();

    public void setRows(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    public IReportListModel getReportModel() {
        return rows::get;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperClickListeners.add(listener);
    }

    /** Clicks the hyperlink in a cell, telling every listener. */
    public void clickHyperLink(int rowIndex, String fieldName) {
        HyperLinkClickEvent event = new HyperLinkClickEvent(this, fieldName, rowIndex);
        for (HyperLinkClickListener listener : hyperClickListeners) {
            listener.hyperLinkClick(event);
        }
    }
}
