/*
 * Receives stadium-flow events that AppEventBus delivers on the main thread.
 */
package com.dalmenia.betdroid_lib.eventbus;

public interface NevadaEventListener {
    void onEventMainThread(NevadaEvent event);
}
