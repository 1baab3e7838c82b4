/*
 * Null-tolerant string helpers; isEmpty treats null and zero length alike.
 */
package com.cyvirix.substruct.util;

public class Strings {
    public static String firstNonEmpty(Object... objs) {
        // Skips nulls and values whose toString is empty: firstNonEmpty(null, "", 5) returns "5",
        // and no match returns "".
        for (Object obj : objs)
            if (obj != null && !isEmpty(obj.toString()))
                return obj.toString();
        return "";
    }

    public static String nullToEmpty(CharSequence str) {
        return (str == null) ? "" : str.toString();
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
