package com.dalmenia.common_lib;

import android.util.Log;

/**
 * Plain error logging for the shared library code.
 */
public class Logger {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
