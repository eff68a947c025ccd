// Stand-in for the platform's report form view; not the platform's code.
package kd.bos.form;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;

/**
 * A report form as a person sees it, printed: tips, disabled fields and opened forms. Control
 * "reportlistap" is the grid, a basedata field of the model a basedata control.
 */
public class ReportView implements IFormView {

    private final PrintStream out;
    private final ReportShowParameter showParameter;
    private final FormDataModel model;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private FormShowParameter shownForm;

    public ReportView(PrintStream out, ReportShowParameter showParameter, FormDataModel model) {
        this.out = out;
        this.showParameter = showParameter;
        this.model = model;
    }

    @Override
    public void showTipNotification(String text) {
        out.println("tip: " + text);
    }

    @Override
    public void showTipNotification(String text, Integer milliseconds) {
        showTipNotification(text);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public String getEntityId() {
        return showParameter.getFormId();
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        out.println((enable ? "enabled: " : "disabled: ") + String.join(", ", keys));
    }

    @Override
    public Control getControl(String key) {
        return controls.computeIfAbsent(key, k -> {
            String entity = model.getBaseEntityId(k);
            return entity != null ? new BasedataEdit(() -> model.getBaseEntityId(k)) : "reportlistap".equals(k) ? new ReportList() : new Control();
        });
    }

    public Map<String, Control> getControls() {
        return controls;
    }

    /** The form the last showForm opened, or null. */
    public FormShowParameter getShownForm() {
        return shownForm;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForm = parameter;
        StringBuilder text = new StringBuilder("open form ").append(parameter.getFormId());
        if (parameter instanceof BillShowParameter) {
            BillShowParameter bill = (BillShowParameter) parameter;
            text.append(" pk=").append(bill.getPkId()).append(" status=").append(bill.getStatus());
        }
        text.append(" show=").append(parameter.getOpenStyle().getShowType());
        if (parameter.getCaption() != null) {
            text.append(" caption=").append(parameter.getCaption());
        }
        if (!parameter.getCustomParams().isEmpty()) {
            text.append(" params=").append(parameter.getCustomParams());
        }
        out.println(text);
    }
}
