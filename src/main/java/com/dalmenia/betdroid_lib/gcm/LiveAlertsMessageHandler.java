package com.dalmenia.betdroid_lib.gcm;

/**
 * Notifies about live alerts: push key "live_alert_payload",
 * opened with the payload under "live_alert_payload_key".
 */
public class LiveAlertsMessageHandler extends PushNotificationHandler {

    public LiveAlertsMessageHandler() {
        super("live_alert_payload", "live_alert_payload_key");
    }
}
