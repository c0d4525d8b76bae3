/*
 * Treats null and the zero-length string as empty; a string of only spaces counts as text.
 */
package com.rallavik.api;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
