package com.dalmenia.betdroid_lib.wrapper_handler;

import android.util.Log;

import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;
import com.norvomex.bwinwebviewengine.WebContainer;
import com.norvomex.bwinwebviewengine.WebContainerInterface;

import org.json.JSONObject;

/**
 * CCB_INITIALIZED tells that the lobby page has loaded and its bridge is ready: the lobby counts
 * as loaded, so the splash screen waits no longer.
 */
public class CCBInitlizeHandler extends WebContainerInterface {

    private static final String TAG = "CCBInitlizeHandler";
    private HomeActivityWrapper mActivity;
    private WebContainer webContainer;

    public CCBInitlizeHandler(HomeActivityWrapper activity, WebContainer webContainer) {
        mActivity = activity;
        this.webContainer = webContainer;
    }

    @Override
    public void messageFromWeb(JSONObject json) {
        if (!CCBConstants.isEvent(json, CCBConstants.CCB_INITIALIZED)) {
            return;
        }
        Log.i(TAG, "lobby loaded");
        webContainer.isLobbyLoaded = true;
        webContainer.isLobbyLoadedForStateSwitch = true;
        mActivity.setLobbyLoadedStateSwitch(true);
    }

    @Override
    public boolean isValidCCB(String url) {
        return false;
    }
}
