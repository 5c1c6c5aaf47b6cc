/*
 * Receives Firebase push messages and hands each one to a fixed set of message handlers. The
 * message's data map is copied into a Bundle of strings, and every handler in the list gets that
 * Bundle in list order. Each handler decides for itself whether the message concerns it.
 */
package com.dalmenia.betdroid_lib.gcm;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Intercepts command received from GCM associated with application. There are few command message handlers
 */

public class AppGcmListenerService extends FirebaseMessagingService {

    /**
     * Built once, when the class is initialized, and shared by every service instance. It is
     * unmodifiable, so handlers can only be added in getRegisteredMessageHandlers.
     */
    private static final List<GcmMessageHandler> MESSAGE_HANDLERS = getRegisteredMessageHandlers();

    private static List<GcmMessageHandler> getRegisteredMessageHandlers(){
        List<GcmMessageHandler> handlers = new ArrayList<>();
        handlers.add(new BetResultMessageHandler());
        handlers.add(new LiveAlertsMessageHandler());
        handlers.add(new FreebetMessageHandler());
        // The shared DeepLinkHandler singleton is used here, and its handleMessage does nothing.
        handlers.add(DeepLinkHandler.getInstance());
        handlers.add(new BwinOtherLevelsMessageHandler());
        handlers.add(new AutoCashOutMessageHandler());
        return Collections.unmodifiableList(handlers);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e(getClass().getName(), "FCM: message received: " + remoteMessage.getData());
        Map<String, String> data = remoteMessage.getData();
        Bundle bundle = new Bundle();

        // Every data value is put into the Bundle as a String, matching the Map<String, String>
        // payload.
        for (String key : data.keySet()) {
            bundle.putString(key, data.get(key));
        }
        for (GcmMessageHandler messageHandler : MESSAGE_HANDLERS) {
            messageHandler.handleMessage(getApplicationContext(), bundle);
        }


    }
}
