// Stand-in for the platform's form configuration; not the platform's code.
package kd.bos.form;

public class FormConfig {

    /** Report forms open in a main tab. */
    public ShowType getShowType() {
        return ShowType.MainNewTabPage;
    }
}
