/*
 * Robolectric WebView shadow that parses each script URL of the message-to-page form into a JSON
 * object and appends it to a static list in send order. Every URL is then passed on to the normal
 * shadow. Nothing here empties the list, so tests clear it themselves.
 */
package com.dalmenia.betdroid_lib;

import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Records every message native code sends to the page: WebContainer.messageToWeb loads
 * "javascript:vanillaApp.native.messageToWeb(json)". Use with @Config(shadows = ShadowToWebView.class).
 */
@Implements(WebView.class)
public class ShadowToWebView extends ShadowWebView {

    private static final String PREFIX = "javascript:vanillaApp.native.messageToWeb(";
    public static final List<JSONObject> SENT = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (url.startsWith(PREFIX)) {
            try {
                // The JSON is the text between the prefix and the last character, taken to be the
                // closing parenthesis; unparsable text fails the test.
                SENT.add(new JSONObject(url.substring(PREFIX.length(), url.length() - 1)));
            } catch (JSONException e) {
                throw new AssertionError("not JSON: " + url, e);
            }
        }
        super.loadUrl(url);
    }

    /** The last message with that event name, or null. */
    public static JSONObject last(String eventName) {
        for (int i = SENT.size() - 1; i >= 0; i--) {
            if (eventName.equals(SENT.get(i).optString("eventName"))) {
                return SENT.get(i);
            }
        }
        return null;
    }
}
