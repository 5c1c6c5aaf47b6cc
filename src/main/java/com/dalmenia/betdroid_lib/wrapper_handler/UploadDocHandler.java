/*
 * Bridges the web page's UPLOAD_DOC requests to the activity's file chooser. messageFromWeb
 * ignores every message except UPLOAD_DOC and reads the action from its parameters. "open" hands
 * the chooser a callback that later calls sendSelectedFiles, which answers the page through this
 * handler's callback. "done" makes the activity delete its files, and any other action, or "open"
 * with no chooser, does nothing.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import android.net.Uri;
import android.util.Log;
import android.webkit.ValueCallback;

import com.dalmenia.betdroid_lib.ui.activity.HomeActivityWrapper;
import com.norvomex.bwinwebviewengine.WebContainer;
import com.norvomex.bwinwebviewengine.WebContainerInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles "UPLOAD_DOC". With action "open" it opens the app's file chooser (camera or files) and
 * sends the chosen files back as "UPLOAD_DOC_SELECTED"; with action "done" the upload is over and
 * the captured pictures are deleted.
 */
public class UploadDocHandler extends WebContainerInterface {

    private static final String TAG = "UploadDocHandler";
    public static final String UPLOAD_DOC = "UPLOAD_DOC";
    public static final String UPLOAD_DOC_SELECTED = "UPLOAD_DOC_SELECTED";
    private HomeActivityWrapper mActivity;

    public UploadDocHandler(HomeActivityWrapper activity) {
        mActivity = activity;
    }

    @Override
    public void messageFromWeb(JSONObject json) {
        if (!CCBConstants.isEvent(json, UPLOAD_DOC)) {
            return;
        }
        JSONObject params = json.optJSONObject(CCBConstants.PARAMETERS);
        // A missing parameters object gives an empty action, which matches neither branch, so the
        // message is ignored.
        String action = params == null ? "" : params.optString("action");
        WebContainer.HandleFileChooser chooser = mActivity.webContainer.getHandleFileChooser();
        if ("open".equalsIgnoreCase(action) && chooser != null) {
            chooser.handleFileChooser(new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] uris) {
                    sendSelectedFiles(uris);
                }
            }, null);
        } else if ("done".equalsIgnoreCase(action)) {
            Log.i(TAG, "upload done, deleting captured files");
            mActivity.deleteFiles();
        }
    }

    private void sendSelectedFiles(Uri[] uris) {
        JSONArray files = new JSONArray();
        // A null array still sends UPLOAD_DOC_SELECTED, with an empty files list.
        if (uris != null) {
            for (Uri uri : uris) {
                // String.valueOf turns a null entry into the text "null" rather than throwing.
                files.put(String.valueOf(uri));
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("files", files);
        // The callback is set only when the handler was added with addObserver(listener, true);
        // without one the selection is dropped.
        if (getWebContainerCallback() != null) {
            getWebContainerCallback().messageToWeb(CCBConstants.getFormattedCCBJson(UPLOAD_DOC_SELECTED, params));
        }
    }

    @Override
    public boolean isValidCCB(String url) {
        return false;
    }
}
