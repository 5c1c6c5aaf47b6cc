package com.dalmenia.betdroid_lib.wrapper_handler;

import android.util.Log;

import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;
import com.dalmenia.betdroid_lib.util.Utility;
import com.norvomex.bwinwebviewengine.WebContainerInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles "KYC_PROCESS_INITIALIZE": the identity check captures documents with the camera, so the
 * camera permission is checked (and requested when missing) and the web is told the result.
 */
public class KycProcessInitlizeHandler extends WebContainerInterface {

    private static final String TAG = "KycProcessInitlizeHandler";
    public static final String KYC_PROCESS_INITIALIZE = "KYC_PROCESS_INITIALIZE";
    public static final String KYC_PROCESS_STATUS = "KYC_PROCESS_STATUS";
    private HomeActivityWrapper mActivity;

    public KycProcessInitlizeHandler(HomeActivityWrapper activity) {
        mActivity = activity;
    }

    @Override
    public void messageFromWeb(JSONObject json) {
        if (!CCBConstants.isEvent(json, KYC_PROCESS_INITIALIZE)) {
            return;
        }
        // Asked under the plain camera code: the file chooser's code would answer with an upload.
        boolean granted = Utility.checkAndRequestCameraPermissions(mActivity, HomeActivityWrapper.IMAGE_CAPTURE_REQUEST_CODE);
        Log.i(TAG, "camera permission granted: " + granted);
        Map<String, Object> params = new HashMap<>();
        params.put("cameraPermissionGranted", granted);
        mActivity.webContainer.messageToWeb(CCBConstants.getFormattedCCBJson(KYC_PROCESS_STATUS, params));
    }

    @Override
    public boolean isValidCCB(String url) {
        return false;
    }
}
