/*
 * A null-safe emptiness check that needs no Android classes, unlike TextUtils.
 */
package com.weldatra.paysdk.utils;

public class StringUtils {
    /** True for null and "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
