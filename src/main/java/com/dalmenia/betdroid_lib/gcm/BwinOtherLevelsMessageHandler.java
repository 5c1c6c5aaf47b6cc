/*
 * Handles two keys of a marketing push in one message. The base handler first processes the
 * other-level URL, then a second showNotification call checks the deep-link key.
 */
package com.dalmenia.betdroid_lib.gcm;

import android.content.Context;
import android.os.Bundle;

import com.dalmenia.betdroid_lib.deeplinking.actions.WrapperAction;

/**
 * Notifies about marketing pushes: "other_level_url" opens with other_level_url_key and "deep_link"
 * with WrapperAction.DEEP_LINK.
 */
public class BwinOtherLevelsMessageHandler extends PushNotificationHandler {

    public BwinOtherLevelsMessageHandler() {
        super("other_level_url", "other_level_url_key");
    }

    @Override
    public void handleMessage(Context context, Bundle bundle) {
        super.handleMessage(context, bundle);
        showNotification(context, bundle, "deep_link", WrapperAction.DEEP_LINK);
    }
}
