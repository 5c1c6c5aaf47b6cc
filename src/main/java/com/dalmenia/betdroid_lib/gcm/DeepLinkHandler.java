/*
 * Turns push payloads and deep-link URLs into navigation messages that are sent to the web
 * container through its callback. handleDeepLinkData reads the known intent extras in a fixed
 * order and dispatches each one. Bet-result, live-alert, auto-cash-out and free-bet payloads
 * become JSON messages. Other-level and DEEP_LINK URLs go through handlePushNavigation, which
 * either opens an external browser or reaches handleDeepLink. A single shared instance holds the
 * home activity. Messages are only sent once a web container callback exists, and URL navigation
 * also needs the activity.
 */
package com.dalmenia.betdroid_lib.gcm;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dalmenia.betdroid_lib.AppHelper;
import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.deeplinking.actions.DeepLinkActionFactory;
import com.dalmenia.betdroid_lib.deeplinking.actions.WrapperAction;
import com.dalmenia.betdroid_lib.util.LocaleHelper;
import com.dalmenia.betdroid_lib.util.Logger;
import com.dalmenia.betdroid_lib.util.StringHelper;
import com.dalmenia.betdroid_lib.util.UiHelper;
import com.dalmenia.betdroid_lib.util.Utility;
import com.dalmenia.betdroid_lib.wrapper_handler.CCBConstants;
import com.norvomex.bwinwebviewengine.WebContainerInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DeepLinkHandler extends WebContainerInterface implements GcmMessageHandler {

    private static final String TAG = "DeepLinkHandler";

    /**
     * Shared singleton. It can be created with or without an activity, by whichever getInstance
     * call runs first.
     */
    private static DeepLinkHandler instance;
    private Activity homeActivity;

    private DeepLinkHandler(Activity parentActivity) {
        this.homeActivity = parentActivity;
    }

    private DeepLinkHandler(){

    }

    /**
     * The first call creates the instance with the given activity. Later calls replace the
     * activity only when a non-null one is passed, so a null argument keeps the previous activity.
     */
    public static DeepLinkHandler getInstance(Activity parentActivity) {

        if(instance == null) {
            instance = new DeepLinkHandler(parentActivity);
        } else if (parentActivity != null) {
            instance.homeActivity = parentActivity;
        }

        return instance;
    }

    /**
     * May create the instance with no activity, for example from the push listener. A later
     * getInstance(Activity) call then supplies the activity.
     */
    public static DeepLinkHandler getInstance() {
        if(instance==null){
            instance = new DeepLinkHandler();
        }
        return instance;
    }

    @Override
    public void handleMessage(Context ctx, Bundle bundle) {

    }


    @Override
    public void messageFromWeb(JSONObject msg) {
        Log.d("deeplinkHandler","received message from web");
    }

    @Override
    public boolean isValidCCB(String ccb) {
        // Every CCB is reported as invalid.
        return false;
    }

    /**
     * When domain checking is enabled, hosts that fail the check are dropped. Generic hosts in a
     * multi-app build get the last state code inserted. The resulting URL is then posted to the
     * web as a NAVIGATE_TO event, together with the current language.
     */
    public void handleDeepLink(String destinationLink) {
        try {

            // Check if deep linking url is valid
            if (AppConfig.instance().getGeneralConfig().isEnableDeepLinkDomains() && !UiHelper.checkDeepLinkUrlHost(BetdroidApplication.instance(), destinationLink)) {
                return;
            }
            Log.i("appsflyer_test", "handleDeepLink" + destinationLink);
            String host = AppHelper.getDomainName(destinationLink);
            if (!(BetdroidApplication.instance().isSingleApp()) && host != null && AppHelper.containsCaseInsensitive(host
                    , AppConfig.instance().getPortalConfig().getGenericUrlHosts())) {
                String[] arr = host.split("\\.", 2);

                // Insert the last known state code as a sub-domain of the generic host
                host = arr[0] + "." + Prefs.getLastStateCode(BetdroidApplication.instance()) + "." + arr[1];

                String genericUrl = destinationLink;
                genericUrl = AppHelper.replaceHostInUrl(genericUrl, host);
                // Both the callback and homeActivity must be set; otherwise the navigation is
                // silently skipped.
                if (!TextUtils.isEmpty(destinationLink) && getWebContainerCallback() != null && homeActivity != null) {
                    getWebContainerCallback().messageToWeb("{\"eventName\": \"NAVIGATE_TO\" , \"parameters\" : {\"URL\" : " + JSONObject.quote(genericUrl) + ", \"language\" : \"" + LocaleHelper.getCurrentLanguage() + "\"}}");
                }
            } else {
                Log.e(TAG, "handleDeepLink() called with: url = [" + destinationLink + "]");
                if (!TextUtils.isEmpty(destinationLink) && getWebContainerCallback() != null && homeActivity != null) {
                    getWebContainerCallback().messageToWeb("{\"eventName\": \"NAVIGATE_TO\" , \"parameters\" : {\"URL\" : " + JSONObject.quote(destinationLink) + ", \"language\" : \"" + LocaleHelper.getCurrentLanguage() + "\"}}");
                }
            }
        } catch (Exception e){
            Log.i("single-app","deepLink_handler"+e.getMessage());
        }

    }

    /**
     * Does nothing unless the web container callback is set. In a multi-app build the URL is first
     * resolved to its state-wise form, falling back to the original when that resolution is empty.
     */
    public void handlePushNavigation(String destinationLinkUrl) {
        String stateWiseUrl;
        if (BetdroidApplication.instance().isSingleApp()) {
            stateWiseUrl = destinationLinkUrl;
        } else {
            stateWiseUrl = Utility.getStateWiseDeepLinkUrl(destinationLinkUrl);
        }
        if(stateWiseUrl==null || TextUtils.isEmpty(stateWiseUrl)){
            stateWiseUrl = destinationLinkUrl;
        }
        if (!TextUtils.isEmpty(stateWiseUrl) && getWebContainerCallback() != null) {
            if (!TextUtils.isEmpty(stateWiseUrl)) {
                Uri uri = Uri.parse(stateWiseUrl);
                if (uri.isAbsolute()) {
                    // An absolute URI always has a scheme, so getScheme() is non-null here. The
                    // openinbrowser parameter is checked before openInappBrowser, so it wins when
                    // both are present.
                    if (uri.getScheme().equals("bwinex")) {
                        String openInBrowserUrl = StringHelper.getQueryParameterIgnoreCase(uri, "openinbrowser");
                        if (!StringHelper.isEmptyString(openInBrowserUrl)) {
                            onInterceptOpenInExternalBrowser(openInBrowserUrl);
                            return;
                        }
                        String openInAppBrowserUrl = StringHelper.getQueryParameterIgnoreCase(uri, "openInappBrowser");
                        if (!StringHelper.isEmptyString(openInAppBrowserUrl)) {
                            handleDeepLink(openInAppBrowserUrl);
                            return;
                        }
                    } else if ("navigation".equals(uri.getHost())) {
                        try {
                            Log.i("appsflyer_test", "navigation" + uri);
                            // If converting the URI throws, control falls through to the plain
                            // handleDeepLink call below.
                            handleDeepLink(DeepLinkActionFactory.getAppsFlyerOnelinkUrl(uri));
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The original URL is passed here, not stateWiseUrl. handleDeepLink applies its own
            // host rewriting.
            handleDeepLink(destinationLinkUrl);
        }
    }

    /**
     * The host check runs on the raw parameter, while the intent uses the decoded URL. A decode
     * failure leaves redirectUrl null, so nothing is opened.
     */
    private void onInterceptOpenInExternalBrowser(String url) {
        String redirectUrl = null;
        try {
            redirectUrl = URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(Logger.Type.Web.name(), "BaseWebViewClient.onInterceptBwinExUriScheme Error while parse url:", e);
        }
        if (!StringHelper.isEmptyString(redirectUrl)) {
            // Check is deep linking url is valid
            if (AppConfig.instance().getGeneralConfig().isEnableDeepLinkDomains() && !UiHelper.checkDeepLinkUrlHost(BetdroidApplication.instance(), url)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
            try {
                homeActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(Logger.Type.Web.name(), "BaseWebViewClient.onInterceptBwinExUriScheme Error open intent:", e);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Wraps the payload's JSON value as parameters. For example, payload {"betId":"1"} with event
     * BetScreenNavigation gives {"eventName":"BetScreenNavigation","parameters":{"betId":"1"}}.
     * Malformed JSON returns null, which sendPushNavigation ignores.
     */
    private static String buildNavigationCcb(String eventName, String payloadJson) {
        try {
            JSONObject ccb = new JSONObject();
            ccb.put("eventName", eventName);
            ccb.put("parameters", new JSONTokener(payloadJson).nextValue());
            return ccb.toString();
        } catch (JSONException e) {
            Log.e(TAG, "Error while parsing push payload:", e);
            return null;
        }
    }

    private void sendPushNavigation(String ccb){
        if (getWebContainerCallback() != null && ccb!=null) {
            getWebContainerCallback().messageToWeb(ccb);
        }
    }

    /**
     * The payload only has to be non-empty; its content is not sent.
     */
    public void handleFreeBetPushNavigation(String payloadJson) {
        if (!TextUtils.isEmpty(payloadJson)) {
            String ccb = "{\"eventName\":\"openFreeBets\"}";
            sendPushNavigation(ccb);
        }
    }

    public void handleLiveAlertsPushNavigation(String payloadJson) {
        if (!TextUtils.isEmpty(payloadJson)) {

            String ccb = buildNavigationCcb("LiveAlertScreenNavigation", payloadJson);


            sendPushNavigation(ccb);
        }
    }

    public void handleAutoCashOutPushNavigation(String payloadJson) {
        if (!TextUtils.isEmpty(payloadJson)) {
            Map<String, Object> parameters = new HashMap<>();
            // The raw payload string becomes the single parameter. CCBConstants then formats it
            // together with the event name.
            parameters.put("autoCashoutType", payloadJson);
            String ccb = CCBConstants.getFormattedCCBJson("MyBetsNavigation", parameters);
            sendPushNavigation(ccb);
        }
    }

    private void handleBetResultPushNavigation(String payloadJson){
        if (!TextUtils.isEmpty(payloadJson)) {

            String ccb = buildNavigationCcb("BetScreenNavigation", payloadJson);

            sendPushNavigation(ccb);
        }
    }

    /**
     * Each non-empty payload extra sends its own navigation message, so one intent can trigger
     * several. URL extras come last: the other-level URL first, then DEEP_LINK.
     */
    public void handleDeepLinkData(Intent intent){
        if(intent!=null && intent.getExtras()!=null) {
            String betResultPayload = intent.getExtras().getString("betresult_payload_key");
            if (!TextUtils.isEmpty(betResultPayload)) {
                handleBetResultPushNavigation(betResultPayload);
            }
            String autoCashOutPayload = intent.getExtras().getString("autoCashoutType");
            if (!TextUtils.isEmpty(autoCashOutPayload)) {
                handleAutoCashOutPushNavigation(autoCashOutPayload);
            }
            String freeBetPayload = intent.getExtras().getString("free_bet_payload_key");
            if (!TextUtils.isEmpty(freeBetPayload)) {
                handleFreeBetPushNavigation(freeBetPayload);
            }
            String liveAlertPayload = intent.getExtras().getString("live_alert_payload_key");
            if (!TextUtils.isEmpty(liveAlertPayload)) {
                handleLiveAlertsPushNavigation(liveAlertPayload);
            }

            String url_redirect = "";
            String otherlevelurl = intent.getExtras().getString("other_level_url_key");


            // Single-app builds use the URL unchanged. Otherwise the state-wise URL replaces it,
            // but only when that result is non-empty.
            if (otherlevelurl != null&&!TextUtils.isEmpty(otherlevelurl)){
                if (BetdroidApplication.instance().isSingleApp()) {
                    url_redirect = otherlevelurl;
                }else {
                    url_redirect = Utility.getStateWiseDeepLinkUrl(otherlevelurl);
                }
                if(url_redirect!=null&&!TextUtils.isEmpty(url_redirect)){
                    otherlevelurl = url_redirect;
                }
            }
            if (!TextUtils.isEmpty(otherlevelurl)) {
                handlePushNavigation(otherlevelurl);
            }

            String deepLinkUrl = intent.getExtras().getString(WrapperAction.DEEP_LINK);
            // A resolved other-level URL also replaces the DEEP_LINK extra; a URL already
            // navigated to above is not sent a second time.
            if(url_redirect!=null&&!TextUtils.isEmpty(url_redirect)){
                deepLinkUrl = url_redirect;
            }
            if (!TextUtils.isEmpty(deepLinkUrl) && !deepLinkUrl.equals(otherlevelurl)) {
                Log.i("appsflyer_test", "DEEP_LINK" + deepLinkUrl);
                handlePushNavigation(deepLinkUrl);
            }
        }
    }


}
