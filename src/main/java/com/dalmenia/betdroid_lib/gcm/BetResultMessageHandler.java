package com.dalmenia.betdroid_lib.gcm;

/**
 * Notifies about bet results: push key "betresult_payload",
 * opened with the payload under "betresult_payload_key".
 */
public class BetResultMessageHandler extends PushNotificationHandler {

    public BetResultMessageHandler() {
        super("betresult_payload", "betresult_payload_key");
    }
}
