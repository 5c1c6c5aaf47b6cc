/*
 * Makes LocaleHelper's current locale the JVM default and writes it into both the given context's
 * resources and the application's resources. Strings read through either object then follow the
 * chosen language.
 */
package com.dalmenia.betdroid_lib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import java.util.Locale;

/**
 * Applies the web language to the app's resources.
 */
public class BwinLanguage {
    private static final String TAG = "BwinLanguage";

    public static void updateLocale(Context context) {
        Locale locale = LocaleHelper.getCurrentLocale();
        Log.i(TAG, "updateLocale " + locale);
        Locale.setDefault(locale);
        // Both are updated because an activity and the application each hold their own Resources
        // object.
        apply(context.getResources(), locale);
        apply(context.getApplicationContext().getResources(), locale);
    }

    private static void apply(Resources res, Locale locale) {
        // Starts from a copy of the current configuration, so only the locale changes.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
