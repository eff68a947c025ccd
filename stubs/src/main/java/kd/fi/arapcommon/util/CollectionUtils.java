// Replacement for the shared AR/AP module's collection helpers; not the module's code.
package kd.fi.arapcommon.util;

import java.util.Arrays;

public class CollectionUtils {

    /**
     * A new array of first's items followed by second's, of first's runtime type.
     */
    public static <T> T[] mergeArrays(T[] first, T[] second) {
        T[] merged = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }
}
