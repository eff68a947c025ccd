// Stand-in for the platform's resource manager; not the platform's code.
package kd.bos.dataentity.resource;

public class ResManager {

    /** The text in the one locale here: the given text itself. */
    public static String loadKDString(String text, String key, String module, Object... args) {
        return text;
    }
}
