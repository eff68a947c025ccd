// Stand-in for the platform's basedata field control; not the platform's code.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends Control {

    private final Supplier<String> entity;
    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    /** The entity is asked for at each selection: a field's entity may follow another field. */
    public BasedataEdit(Supplier<String> entity) {
        this.entity = entity;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    /** The field's own list filter; the forms here declare none. */
    public QFilter getQFilter() {
        return null;
    }

    /** Opens the selection list of the basedata entity: the listeners see its parameter first. */
    public ListShowParameter selectF7() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(entity.get());
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, parameter);
        for (BeforeF7SelectListener listener : beforeF7SelectListeners) {
            listener.beforeF7Select(event);
        }
        return parameter;
    }
}
