package com.norvomex.bwinwebviewengine;

import org.json.JSONObject;

/**
 * Holds the listeners that get every message the web page sends to native code.
 */
public interface Observable {

    void addObserver(WebViewEventListener webViewEventListener, boolean shouldSetCallback);

    void notifyObserver(JSONObject messageFromWeb);
}
