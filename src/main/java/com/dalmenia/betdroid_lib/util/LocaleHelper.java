/*
 * Resolves the app language from the web language stored in Prefs, falling back to the JVM default
 * language. That language becomes a Locale, and the getString overloads read resources through a
 * context configured for it. A new configuration context is created only when the resource locale
 * differs.
 */
package com.dalmenia.betdroid_lib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.Prefs;

import java.util.Locale;

/**
 * Texts in the language the web lobby chose (stored by the language-switch handler), else the device language.
 */
public class LocaleHelper {

    public static String getCurrentLanguage() {
        String lang = Prefs.getWebLangPref(BetdroidApplication.instance());
        // A null or empty stored value means the device's default language is used.
        return TextUtils.isEmpty(lang) ? Locale.getDefault().getLanguage() : lang;
    }

    public static Locale getCurrentLocale() {
        // forLanguageTag expects hyphenated tags, so "en_US" is turned into "en-US" to keep the
        // region.
        return Locale.forLanguageTag(getCurrentLanguage().replace('_', '-'));
    }

    public static String getString(Context context, int resId) {
        return localized(context).getString(resId);
    }

    public static String getString(Context context, int resId, String... args) {
        return localized(context).getString(resId, (Object[]) args);
    }

    private static Context localized(Context context) {
        Locale locale = getCurrentLocale();
        Configuration config = new Configuration(context.getResources().getConfiguration());
        // When the resources already use this locale, the given context is reused instead of
        // creating a configuration context on every lookup.
        if (locale.equals(ConfigurationCompat.getLocales(config).get(0))) {
            return context;
        }
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
