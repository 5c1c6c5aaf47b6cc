package com.dalmenia.betdroid_lib.live_alerts;

/**
 * One live-alert (un)subscription for an event, sent to the POS API as JSON.
 */
public class LiveAlertSubscriptionParams {
    private final String eventId;
    private final boolean subscribe;

    public LiveAlertSubscriptionParams(String eventId, boolean subscribe) {
        this.eventId = eventId;
        this.subscribe = subscribe;
    }
}
