/*
 * Routes a pending AppsFlyer deep link into the app once the web side reports APP_INITIALIZED.
 * messageFromWeb acts only while the application's isHandleWmid flag is set and a campaign payload
 * is stored. It then posts a Runnable to run after 100 ms. The Runnable clears the flag, picks
 * either the raw link or a state-wise variant, and hands it to DeepLinkHandler.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.gcm.DeepLinkHandler;
import com.dalmenia.betdroid_lib.tracking.WrapperAppsFlyerTracker;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivity;
import com.dalmenia.betdroid_lib.util.Utility;
import com.norvomex.bwinwebviewengine.WebContainer;
import com.norvomex.bwinwebviewengine.WebContainerInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInitilizedHandler extends WebContainerInterface{
    private HomeActivity mHomeActivity;
    WebContainer webContainer;
    public AppInitilizedHandler(HomeActivity mHomeActivity,WebContainer webContainer ){
        this.mHomeActivity = mHomeActivity;
        this.webContainer =webContainer;
    }

    @Override
    public void messageFromWeb(JSONObject data) {
        try {
            String eventName = data.getString("eventName");
            if (eventName.equalsIgnoreCase("APP_INITIALIZED")) {
                Log.i("appsflyer_test", "check" + WrapperAppsFlyerTracker.getDeepLinkUrlFromAppsFlyer());
                if (BetdroidApplication.instance().isHandleWmid && !Prefs.getCampaignPayload().isEmpty()) {
                    // The link is read inside run, so the value used is the one present when the
                    // delay ends. If it is still null then, nothing happens and isHandleWmid stays
                    // true, so a later APP_INITIALIZED message retries.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String newUrl;
                            Log.i("appsflyer_test", "check" + WrapperAppsFlyerTracker.getDeepLinkUrlFromAppsFlyer());
                            if (WrapperAppsFlyerTracker.getDeepLinkUrlFromAppsFlyer() != null) {
                                // Clearing the flag before dispatch makes later APP_INITIALIZED
                                // messages skip this block, so one set flag yields one deep-link
                                // dispatch.
                                BetdroidApplication.instance().isHandleWmid = false;
                                Log.i("appsflyer_test", "2-WMDIDHanlder-messageFromWeb-if");
                                // A single app uses the link unchanged; otherwise
                                // Utility.getStateWiseDeepLinkUrl derives a state-specific URL
                                // from it.
                                if (BetdroidApplication.instance().isSingleApp()) {
                                    newUrl = WrapperAppsFlyerTracker.getDeepLinkUrlFromAppsFlyer();
                                } else {
                                    newUrl = Utility.getStateWiseDeepLinkUrl(WrapperAppsFlyerTracker.getDeepLinkUrlFromAppsFlyer());
                                }
                                Log.i("appsflyer_test", "2-newUrl-" + newUrl);
                                // If the state-wise rewrite gives null or an empty string, the raw
                                // AppsFlyer link is dispatched instead.
                                if (newUrl != null && !TextUtils.isEmpty(newUrl)) {
                                    DeepLinkHandler.getInstance().handleDeepLink(newUrl);
                                } else {
                                    DeepLinkHandler.getInstance().handleDeepLink(WrapperAppsFlyerTracker.getDeepLinkUrlFromAppsFlyer());
                                }
                            }
                        }
                    }, 100);
                }

            }
        }catch (JSONException jsonexp){
            // A message without an eventName ends here, logged and otherwise ignored.
            jsonexp.printStackTrace();
        }
    }

    @Override
    public boolean isValidCCB(String url){
        return false;
    }
}
