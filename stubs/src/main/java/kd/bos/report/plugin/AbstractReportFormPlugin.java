// Stand-in for the platform's report form plug-in base; not the platform's code.
package kd.bos.report.plugin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.report.events.CreateColumnEvent;

/** Base of a report form's plug-in; the platform calls its hooks, which do nothing here. */
public abstract class AbstractReportFormPlugin implements ItemClickListener {

    private IFormView view;
    private IDataModel model;
    private ReportQueryParam queryParam;

    /** Binds the plug-in to its form, before any hook runs. */
    public void initialize(IFormView view, IDataModel model, ReportQueryParam queryParam) {
        this.view = view;
        this.model = model;
        this.queryParam = queryParam;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return model;
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) view.getControl(key);
    }

    /** Makes this plug-in hear the item clicks of those controls (e.g. toolbars). */
    public void addItemClickListeners(String... keys) {
        for (String key : keys) {
            view.getControl(key).addItemClickListener(this);
        }
    }

    public void registerListener(EventObject e) {
    }

    public void initDefaultQueryParam(ReportQueryParam queryParam) {
    }

    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
    }

    public void afterCreateColumn(CreateColumnEvent event) {
    }

    public void packageData(PackageDataEvent packageDataEvent) {
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
    }
}
