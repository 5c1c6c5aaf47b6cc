/*
 * Bridges the web container and the native Nevada flow. messageFromWeb reads the event name from
 * incoming JSON and either starts the native login activity or posts a rate-my-app event on the
 * app event bus. The send methods wrap an event name and optional parameters with CCBConstants and
 * push them to the page through the web container callback. On logout the handler also tells the
 * home activity to drop location handling, then reports success to the caller.
 */
package com.dalmenia.betdroid_lib.nativeNetwork.ccb;

import android.content.Intent;
import android.util.Log;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.eventbus.NevadaEvent;
import com.dalmenia.betdroid_lib.nativeNetwork.NetWorkCallBacks;
import com.dalmenia.betdroid_lib.nativeNetwork.location.PositionOnFileRequiredResponse;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;
import com.dalmenia.betdroid_lib.wrapper_handler.CCBConstants;
import com.dalmenia.betdroid_lib.wrapper_handler.nevada.ui.NevadaNativeLoginActvity;
import com.google.gson.Gson;
import com.norvomex.bwinwebviewengine.WebContainerInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * CCB events between the stadium (Nevada) landing page and the native Nevada flow. From the web:
 * NEVADA_LOGIN opens the native login, NEVADA_RATE_MYAPP asks for the rate-my-app dialog. To the web:
 * after login, forgot PIN, register, sell bet and logout.
 */
public class NevadaCcbHandler extends WebContainerInterface {
    private static final String TAG = "NevadaCcbHandler";
    /**
     * Host activity: the Context for starting the login screen, and the one told about logout.
     */
    private final HomeActivityWrapper homeActivity;

    public NevadaCcbHandler(HomeActivityWrapper homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public void messageFromWeb(JSONObject message) {
        String eventName = message.optString(CCBConstants.EVENT_NAME);
        // Event names are compared ignoring case; any other name is ignored.
        if ("NEVADA_LOGIN".equalsIgnoreCase(eventName)) {
            homeActivity.startActivity(new Intent(homeActivity, NevadaNativeLoginActvity.class));
        } else if ("NEVADA_RATE_MYAPP".equalsIgnoreCase(eventName)) {
            BetdroidApplication.instance().getEventBus().post(new NevadaEvent(NevadaEvent.EventType.OPEN_RATE_MYAPP));
        }
    }

    @Override
    public boolean isValidCCB(String ccb) {
        return false;
    }

    /** Logs the player out of the page (systemLogout unless the user asked) and out of the location service. */
    public void handlelogoutCCB(NetWorkCallBacks netWorkCallBacks, boolean isUserLogout) {
        Map<String, Object> params = new HashMap<>();
        // The flag is inverted: a user logout sends systemLogout false, an automatic one sends
        // true.
        params.put("systemLogout", !isUserLogout);
        send(CCBConstants.LOGOUT, params);
        homeActivity.locationHandleAfterPlayerLout();
        if (netWorkCallBacks != null) {
            // The callback gets the same parameter map wrapped as a successful Retrofit response;
            // a null callback is skipped.
            netWorkCallBacks.onSuccess(Response.success(params));
        }
    }

    public void sendAfterLoginEvent() {
        Map<String, Object> params = new HashMap<>();
        params.put("nvSessionId", BetdroidApplication.instance().getNvSessionId());
        send("NEVADA_POST_LOGIN", params);
    }

    public void sendForgotPinEvent() {
        send("NEVADA_FORGOT_PIN", null);
    }

    public void sendRegisterEvent() {
        send("NEVADA_REGISTER", null);
    }

    public void sendSellBetEvent(PositionOnFileRequiredResponse response) {
        // Round-trips through JSON so the response's private fields become map entries keyed by
        // field name, e.g. {PositionOnFileRequired=true, Result=TimedOut}.
        Map<String, Object> params = new Gson().fromJson(new Gson().toJson(response), HashMap.class);
        send("NEVADA_SELL_BET", params);
    }

    private void send(String eventName, Map<String, Object> params) {
        Log.i(TAG, "to web: " + eventName);
        // Without an attached web container the event is only logged and dropped.
        if (getWebContainerCallback() != null) {
            getWebContainerCallback().messageToWeb(CCBConstants.getFormattedCCBJson(eventName, params));
        }
    }
}
