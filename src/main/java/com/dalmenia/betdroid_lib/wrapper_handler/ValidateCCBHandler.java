/*
 * Answers the page's VALIDATE_CCB request with CCB_VALIDATED, carrying the checked URL and an
 * isValid flag. The URL is the URL parameter if there is one, else the container's current page.
 * isValidCCB takes its domain through SensitivePageHandler.getDomainName and matches it against
 * the configured known hosts by substring.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import android.text.TextUtils;

import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;
import com.norvomex.bwinwebviewengine.WebContainerInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles "VALIDATE_CCB": tells the web whether a page (parameter URL, else the current page) may
 * talk to the app, that is whether its host is one of the configured known hosts.
 */
public class ValidateCCBHandler extends WebContainerInterface {

    private static final String TAG = "ValidateCCBHandler";
    public static final String VALIDATE_CCB = "VALIDATE_CCB";
    public static final String CCB_VALIDATED = "CCB_VALIDATED";
    private HomeActivityWrapper mActivity;

    public ValidateCCBHandler(HomeActivityWrapper activity) {
        mActivity = activity;
    }

    @Override
    public void messageFromWeb(JSONObject json) {
        if (!CCBConstants.isEvent(json, VALIDATE_CCB)) {
            return;
        }
        JSONObject params = json.optJSONObject(CCBConstants.PARAMETERS);
        // has("URL") is checked, not emptiness, so an explicit empty URL is validated as given
        // instead of falling back to the current page.
        String url = params != null && params.has("URL") ? params.optString("URL") : mActivity.webContainer.getURL();
        Map<String, Object> answer = new HashMap<>();
        answer.put("URL", url);
        answer.put("isValid", isValidCCB(url));
        mActivity.webContainer.messageToWeb(CCBConstants.getFormattedCCBJson(CCB_VALIDATED, answer));
    }

    @Override
    public boolean isValidCCB(String url) {
        try {
            String host = SensitivePageHandler.getDomainName(url);
            ArrayList<String> knownHosts = AppConfig.instance().getGeneralConfig().getKnownHosts();
            for (String knownHost : knownHosts) {
                // Matching uses contains, so known host "example.com" also accepts
                // "m.example.com"; empty entries are skipped because every string contains the
                // empty string.
                if (!TextUtils.isEmpty(knownHost) && host.contains(knownHost)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
