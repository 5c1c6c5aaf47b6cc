package com.norvomex.bwinwebviewengine;

import org.json.JSONObject;

/**
 * A handler of the JSON ("CCB") events the web page sends through JsNativeBridge.
 */
public interface WebViewEventListener {

    void messageFromWeb(JSONObject jsonObject);

    WebContainerCallback getWebContainerCallback();

    boolean isValidCCB(String ccb);

    void setWebContainerCallback(WebContainerCallback callback);

    /**
     * Lets a handler answer the page, post a message to the other handlers or load a URL.
     */
    interface WebContainerCallback {

        void messageToWeb(String messageToWeb);

        void messageToNative(String messageToNative);

        void loadURL(String url);

        String getURL();
    }
}
