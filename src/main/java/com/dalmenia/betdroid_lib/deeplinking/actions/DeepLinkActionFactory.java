package com.dalmenia.betdroid_lib.deeplinking.actions;

import android.net.Uri;

import com.dalmenia.betdroid_lib.util.StringHelper;

/**
 * Turns an AppsFlyer OneLink "navigation" link into the web URL it points to.
 */
public class DeepLinkActionFactory {

    private static final String[] URL_PARAMETERS = {"deep_link_value", "url"};

    /**
     * @throws IllegalArgumentException when the link names no URL
     */
    public static String getAppsFlyerOnelinkUrl(Uri uri) {
        for (String name : URL_PARAMETERS) {
            String url = StringHelper.getQueryParameterIgnoreCase(uri, name);
            if (!StringHelper.isEmptyString(url)) {
                return url;
            }
        }
        throw new IllegalArgumentException("no url in " + uri);
    }
}
