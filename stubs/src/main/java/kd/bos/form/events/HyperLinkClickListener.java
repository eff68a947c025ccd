// Stand-in for the platform's hyperlink click listener; not the platform's code.
package kd.bos.form.events;

public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent event);
}
