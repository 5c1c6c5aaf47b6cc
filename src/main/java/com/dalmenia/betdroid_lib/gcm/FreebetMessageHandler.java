package com.dalmenia.betdroid_lib.gcm;

/**
 * Notifies about free bets: push key "free_bet_payload",
 * opened with the payload under "free_bet_payload_key".
 */
public class FreebetMessageHandler extends PushNotificationHandler {

    public FreebetMessageHandler() {
        super("free_bet_payload", "free_bet_payload_key");
    }
}
