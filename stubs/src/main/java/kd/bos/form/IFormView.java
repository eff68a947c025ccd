// Stand-in for the platform's form view; not the platform's code.
package kd.bos.form;

import kd.bos.form.control.Control;

public interface IFormView {

    void showTipNotification(String text);

    void showTipNotification(String text, Integer milliseconds);

    FormShowParameter getFormShowParameter();

    String getEntityId();

    void setEnable(Boolean enable, String... keys);

    Control getControl(String key);

    void showForm(FormShowParameter parameter);
}
