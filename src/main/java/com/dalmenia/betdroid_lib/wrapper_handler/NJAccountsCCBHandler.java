package com.dalmenia.betdroid_lib.wrapper_handler;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;
import com.norvomex.bwinwebviewengine.WebContainerInterface;

import org.json.JSONObject;

/**
 * Accounts pages of native-login brands. "ACCOUNTS_PAGE" (action open/close) tells that the web
 * shows its accounts overlay: back then closes the overlay ("CLOSE_ACCOUNTS_PAGE") instead of
 * leaving the page. "OPEN_ACCOUNTS_PAGE" (URL) opens an accounts page outside the app; when the
 * user comes back the web is asked to refresh the login state (IS_LOGGED_IN).
 */
public class NJAccountsCCBHandler extends WebContainerInterface {

    private static final String TAG = "NJAccountsCCBHandler";
    public static final String ACCOUNTS_PAGE = "ACCOUNTS_PAGE";
    public static final String OPEN_ACCOUNTS_PAGE = "OPEN_ACCOUNTS_PAGE";
    public static final String CLOSE_ACCOUNTS_PAGE = "CLOSE_ACCOUNTS_PAGE";
    public static final int ACCOUNTS_REQUEST_CODE = 5001;
    private HomeActivityWrapper mActivity;
    private boolean accountsPageOpened;

    public NJAccountsCCBHandler(HomeActivityWrapper activity) {
        mActivity = activity;
    }

    @Override
    public void messageFromWeb(JSONObject json) {
        JSONObject params = json.optJSONObject(CCBConstants.PARAMETERS);
        if (params == null) {
            return;
        }
        if (CCBConstants.isEvent(json, ACCOUNTS_PAGE)) {
            accountsPageOpened = "open".equalsIgnoreCase(params.optString("action"));
        } else if (CCBConstants.isEvent(json, OPEN_ACCOUNTS_PAGE) && params.has("URL")) {
            try {
                mActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(params.optString("URL"))),
                        ACCOUNTS_REQUEST_CODE);
            } catch (Exception e) {
                Log.e(TAG, "cannot open accounts page: " + e.getMessage());
            }
        }
    }

    public boolean onBackPressed() {
        if (!accountsPageOpened || getWebContainerCallback() == null) {
            return false;
        }
        accountsPageOpened = false;
        getWebContainerCallback().messageToWeb(CCBConstants.getFormattedCCBJson(CLOSE_ACCOUNTS_PAGE, null));
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACCOUNTS_REQUEST_CODE && getWebContainerCallback() != null) {
            getWebContainerCallback().messageToWeb(CCBConstants.getFormattedCCBJson("IS_LOGGED_IN", null));
        }
    }

    @Override
    public boolean isValidCCB(String url) {
        return false;
    }
}
