package com.dalmenia.betdroid_lib.wrapper_handler;

import android.util.Log;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;
import com.norvomex.bwinwebviewengine.WebContainer;
import com.norvomex.bwinwebviewengine.WebContainerInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * When the bridge is ready (CCB_INITIALIZED) and the app was installed from a campaign, the
 * campaign payload (wmid) is sent to the web as "SET_WMID" and the campaign's deep link is marked
 * to be opened once the app is initialised (see AppInitilizedHandler).
 */
public class WMIDHandler extends WebContainerInterface {

    private static final String TAG = "WMIDHandler";
    public static final String SET_WMID = "SET_WMID";
    private HomeActivityWrapper mActivity;
    private WebContainer webContainer;

    public WMIDHandler(HomeActivityWrapper activity, WebContainer webContainer) {
        mActivity = activity;
        this.webContainer = webContainer;
    }

    @Override
    public void messageFromWeb(JSONObject json) {
        if (!CCBConstants.isEvent(json, CCBConstants.CCB_INITIALIZED)) {
            return;
        }
        String payload = Prefs.getCampaignPayload();
        if (payload == null || payload.isEmpty()) {
            return;
        }
        Log.i("appsflyer_test", "1-WMIDHandler-messageFromWeb");
        Map<String, Object> params = new HashMap<>();
        params.put("wmid", payload);
        webContainer.messageToWeb(CCBConstants.getFormattedCCBJson(SET_WMID, params));
        BetdroidApplication.instance().isHandleWmid = true;
    }

    @Override
    public boolean isValidCCB(String url) {
        return false;
    }
}
