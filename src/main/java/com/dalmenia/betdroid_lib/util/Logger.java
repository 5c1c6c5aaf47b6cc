package com.dalmenia.betdroid_lib.util;

import android.util.Log;

/**
 * Error logging by area: the area's name is the log tag.
 */
public class Logger {

    public enum Type {
        Web, Exception, other
    }

    public static void e(Type type, String msg) {
        Log.e(type.name(), msg);
    }

    public static void e(java.lang.Exception e) {
        Log.e(Type.Exception.name(), Log.getStackTraceString(e));
    }
}
