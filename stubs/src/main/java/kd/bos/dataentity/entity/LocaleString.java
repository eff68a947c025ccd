// Stand-in for the platform's localized text; not the platform's code.
package kd.bos.dataentity.entity;

/** Text in the one locale this stand-in knows. */
public class LocaleString implements ILocaleString {

    private final String text;

    public LocaleString(String text) {
        this.text = text;
    }

    @Override
    public String getLocaleValue() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
