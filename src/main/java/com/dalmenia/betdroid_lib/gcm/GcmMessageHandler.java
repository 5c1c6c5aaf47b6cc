package com.dalmenia.betdroid_lib.gcm;

import android.content.Context;
import android.os.Bundle;

/**
 * Gets every incoming push message as a Bundle of its data; each handler acts on its own keys only.
 */
public interface GcmMessageHandler {

    void handleMessage(Context context, Bundle bundle);
}
