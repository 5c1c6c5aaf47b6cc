/*
 * Switches the app to another state when the web sends a "Location" message whose stateCode
 * differs from the last stored one. It clears notifications and the web history, loads a blank
 * page, and persists the new code. It then marks the application and activity as switching and
 * restarts either full initialization or stadium authentication. The same state only shows a
 * toast. The catch block does nothing, so a failure partway keeps the steps already done.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import android.util.Log;
import android.widget.Toast;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.InitializeManager;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.SingleInitConfig;
import com.dalmenia.betdroid_lib.tracking.TrackerHandler;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;
import com.dalmenia.betdroid_lib.util.SystemHelper;
import com.norvomex.bwinwebviewengine.BWinWebView;
import com.norvomex.bwinwebviewengine.WebContainer;
import com.norvomex.bwinwebviewengine.WebContainerInterface;
import com.norvomex.bwinwebviewengine.util.AppTimeStats;

import org.json.JSONObject;

public class StateSwitcherHandler extends WebContainerInterface {

    private static final String TAG = "StateSwitcherHandler";
    /**
     * Written only here, and kept after the message is handled.
     */
    private String stateCode;
    private WebContainer webContainer;
    private HomeActivityWrapper mActivity;

    public StateSwitcherHandler(HomeActivityWrapper homeActivity, WebContainer webContainer) {
        mActivity = homeActivity;
        this.webContainer = webContainer;

    }

    @Override
    public boolean isValidCCB(String url) {
        return false;
    }

    @Override
    public void messageFromWeb(JSONObject json) {
        if (!isStatSwitchClicked(json)) {
            return;
        }
        try {
            JSONObject jsonObject = json.getJSONObject("parameters");
            if (jsonObject.has("stateCode")) {
                stateCode = jsonObject.getString("stateCode");
            } else {
                // A missing stateCode becomes "NA", which is compared and stored like any other
                // code.
                stateCode = "NA";
            }
            // The comparison ignores case, so a stored "NJ" and an incoming "nj" count as the same
            // state and only show the toast.
            if (!stateCode.equalsIgnoreCase(Prefs.getLastStateCode(BetdroidApplication.instance()))) {
                /***** Clear all old push notifications on state change ****** */
                SystemHelper.clearNotifications(mActivity);
                // Leaves the blank page as the only history entry before the web view is refreshed
                // and loads it.
                WebContainer.searchHistory.clear();
                WebContainer.searchHistory.add(AppTimeStats.blank_page);
                webContainer.refreshWebView(true);
                BWinWebView webView = webContainer.getWebView();
                String url = AppTimeStats.blank_page;
                // Reports the load to the instrumentation agent immediately before the WebView
                // call.
                InstrumentationCallbacks.loadUrlCalled(webView);
                webView.loadUrl(url);

                webContainer.isStateSwitchDone = true;
                // Persisting the code here means a repeated message with the same code now takes
                // the toast path.
                Prefs.setLastStateCode(BetdroidApplication.instance(), stateCode);
                BetdroidApplication.instance().isStateSwitch = true;
                mActivity.setLobbyLoadedStateSwitch(false);
                mActivity.isSplashVisble(true);
                if(BetdroidApplication.instance().getGeoLocationManager()!=null)
                    BetdroidApplication.instance().getGeoLocationManager().setGeoComplieClientIsStopped(true);
                // Launch timing restarts at the current time and is not counted as a first launch.
                AppTimeStats.first_launch = false;
                AppTimeStats.applicationLaunch = System.currentTimeMillis();

                // Runs only for a valid single-init state. The lobby receiver is registered before
                // either path. A non-stadium state reruns application initialization, and a
                // stadium state adds observers and then starts authentication.
                if(SingleInitConfig.instance().isValidState()){
                    StateSwitchUtil.resetFlags(mActivity);
                    BetdroidApplication.instance().registerLoadLobbyReceiver(mActivity.loadLobbyUrlReceiver);
                    if (!SingleInitConfig.instance().checkCurrentStateIsStadium(stateCode)) {
                        Log.i("nevada@@","onActivtiyresult-isstadiumApp-if");
                        InitializeManager.getInstance().onCreateApplication(BetdroidApplication.instance());
                    } else {
                        mActivity.addObserversForNevada();
                        mActivity.startStadiumAuthentication(null);
                    }
                    Log.i("single-app", "state_switch");
                    Log.i("state_switch", "State_switch_handler");
                }
                // Checks the application's current state rather than stateCode, and runs even when
                // the state is not valid.
                if(SingleInitConfig.instance().checkCurrentStateIsStadium(BetdroidApplication.instance())){
                    TrackerHandler.getInstance().unRegister();
                }
            } else {
                Toast.makeText(BetdroidApplication.instance(), "You are already in same state", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The web reports a state switch as eventName "Location", matched without regard to case.
     */
    private boolean isStatSwitchClicked(JSONObject json) {
        try {
            String eventName = json.getString("eventName");
            if (eventName.equalsIgnoreCase("Location"))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
