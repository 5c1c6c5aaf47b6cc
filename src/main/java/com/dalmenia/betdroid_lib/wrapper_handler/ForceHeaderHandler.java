package com.dalmenia.betdroid_lib.wrapper_handler;

import com.norvomex.bwinwebviewengine.WebContainerInterface;

import org.json.JSONObject;

/**
 * Handles "FORCE_HEADER": the web asks to show or hide the native header, and whether its back
 * (three dots) button shows. The subclass applies it to the screen.
 */
public abstract class ForceHeaderHandler extends WebContainerInterface {

    private static final String TAG = "ForceHeaderHandler";
    public static final String FORCE_HEADER = "FORCE_HEADER";

    public abstract void onVisibilityChange(boolean show, boolean isThreeDots);

    @Override
    public void messageFromWeb(JSONObject json) {
        if (!CCBConstants.isEvent(json, FORCE_HEADER)) {
            return;
        }
        JSONObject params = json.optJSONObject(CCBConstants.PARAMETERS);
        if (params == null) {
            return;
        }
        onVisibilityChange(params.optBoolean("show"), params.optBoolean("isThreeDots"));
    }

    @Override
    public boolean isValidCCB(String url) {
        return false;
    }
}
