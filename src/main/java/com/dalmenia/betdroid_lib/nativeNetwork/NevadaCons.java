package com.dalmenia.betdroid_lib.nativeNetwork;

import android.util.Log;

import com.dalmenia.betdroid_lib.initialize.loadtask.configs.SingleInitConfig;
import com.dalmenia.betdroid_lib.nativeNetwork.response.AppInitResponse;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NevadaCons {
    private static final String TAG = "NevadaCons";
    /** Key the mobile service shares with this app; it proves the app when answering the server challenge. */
    static final String APP_KEY = "nv-android-7f3c2a";

    /** Challenge response: hex SHA-256 of the server challenge (from app init) followed by the app key. */
    public static String getFinalHashKey() {
        AppInitResponse appInitResponse = SingleInitConfig.instance().getAppInitResponse();
        String challenge = appInitResponse == null || appInitResponse.getServerChallenge() == null ? "" : appInitResponse.getServerChallenge();
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((challenge + APP_KEY).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "no SHA-256", e);
            return "";
        }
    }
}
