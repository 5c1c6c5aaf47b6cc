package com.dalmenia.betdroid_lib.util;

import android.net.Uri;

public class StringHelper {

    /**
     * Value of the first query parameter whose name matches case-insensitively, or null.
     */
    public static String getQueryParameterIgnoreCase(Uri uri, String name) {
        for (String key : uri.getQueryParameterNames()) {
            if (key.equalsIgnoreCase(name)) {
                return uri.getQueryParameter(key);
            }
        }
        return null;
    }

    /**
     * True for null, empty or blank text.
     */
    public static boolean isEmptyString(String text) {
        return text == null || text.trim().isEmpty();
    }
}
