// Stand-in for the platform's before-F7-select listener; not the platform's code.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent event);
}
