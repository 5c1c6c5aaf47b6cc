package com.dalmenia.betdroid_lib.gcm;

/**
 * Notifies about auto cash-out: push key "autoCashoutType",
 * opened with the payload under "autoCashoutType".
 */
public class AutoCashOutMessageHandler extends PushNotificationHandler {

    public AutoCashOutMessageHandler() {
        super("autoCashoutType", "autoCashoutType");
    }
}
