package com.melnetix.commons.utils;

/**
 * Stand-in for the commons utilities library: the few string checks the SDK uses.
 */
public class StringUtils {

    /** True when the string is null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** False when either argument is null. */
    public static boolean startsWithIgnoreCase(String str, String prefix) {
        if (str == null || prefix == null) {
            return false;
        }
        return str.regionMatches(true, 0, prefix, 0, prefix.length());
    }
}
