// Stand-in for the platform's toolbar item click listener; not the platform's code.
package kd.bos.form.control.events;

public interface ItemClickListener {

    void itemClick(ItemClickEvent event);
}
