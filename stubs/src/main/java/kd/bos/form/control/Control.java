// Stand-in for the platform's form control base; not the platform's code.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Control {

    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    /** Clicks the item of this control (e.g. a toolbar button), telling every listener. */
    public void clickItem(String itemKey) {
        ItemClickEvent event = new ItemClickEvent(this, itemKey);
        for (ItemClickListener listener : itemClickListeners) {
            listener.itemClick(event);
        }
    }
}
