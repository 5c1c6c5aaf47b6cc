package com.norvomex.bwinwebviewengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The lobby WebView. The lobby is a web app that talks to native code through the JsNativeBridge
 * interface, so JavaScript and DOM storage are switched on here.
 */
public class BWinWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public BWinWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
    }
}
