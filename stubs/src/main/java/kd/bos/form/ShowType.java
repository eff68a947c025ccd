// Stand-in for the platform's form show type; not the platform's code.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage, Modal
}
