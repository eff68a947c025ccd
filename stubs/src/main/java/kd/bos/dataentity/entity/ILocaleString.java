// Stand-in for the platform's localized text; not the platform's code.
package kd.bos.dataentity.entity;

public interface ILocaleString {

    String getLocaleValue();
}
