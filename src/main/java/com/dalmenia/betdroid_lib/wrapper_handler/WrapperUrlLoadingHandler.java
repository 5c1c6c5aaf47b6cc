/*
 * Routes every URL the lobby web view is about to load. handle returns false, which keeps the load
 * in the web view, only for http or https URLs whose host passes isKnownHost. Everything else goes
 * to the system as an ACTION_VIEW intent and handle returns true. One shared instance is kept, and
 * getInstance points it at the latest activity.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;
import com.norvomex.bwinwebviewengine.WebContainer;

import java.util.ArrayList;

/**
 * Decides shouldOverrideUrlLoading for the lobby: http(s) pages of the known hosts (or any page
 * when none are configured) load in the web view; other pages and other schemes (mailto:,
 * market:, intent apps...) open outside the app.
 */
public class WrapperUrlLoadingHandler implements WebContainer.UrlLoadingHandler {

    private static final String TAG = "WrapperUrlLoadingHandler";
    private static WrapperUrlLoadingHandler instance;
    private HomeActivityWrapper mActivity;

    public static WrapperUrlLoadingHandler getInstance(HomeActivityWrapper activity, WebContainer webContainer) {
        if (instance == null) {
            instance = new WrapperUrlLoadingHandler();
        }
        // Each call replaces the stored activity, so intents start from whichever activity asked
        // last.
        instance.mActivity = activity;
        return instance;
    }

    @Override
    public boolean handle(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && isKnownHost(uri.getHost())) {
            return false;
        }
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            // When starting the intent throws, the exception is only logged, and true is still
            // returned, so the web view does not load the URL either.
            error(url, e.getMessage(), false);
        }
        return true;
    }

    private boolean isKnownHost(String host) {
        ArrayList<String> knownHosts = AppConfig.instance().getGeneralConfig().getKnownHosts();
        // With no known hosts configured every host counts as known, so all http and https pages
        // stay in the web view.
        if (knownHosts == null || knownHosts.isEmpty()) {
            return true;
        }
        for (String knownHost : knownHosts) {
            if (!TextUtils.isEmpty(knownHost) && host != null && host.contains(knownHost)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void test(String url, boolean b) {
        Log.d(TAG, "test: " + url + " " + b);
    }

    @Override
    public void error(String url, String message, boolean b) {
        Log.e(TAG, "error: " + url + " " + message);
    }
}
