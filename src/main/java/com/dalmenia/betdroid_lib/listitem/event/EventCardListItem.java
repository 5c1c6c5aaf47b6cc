/*
 * Builds click listeners for event rows. A listener only logs the captured event's start time,
 * formatted with format2445.
 */
package com.dalmenia.betdroid_lib.listitem.event;

import android.util.Log;
import android.view.View;

import com.dalmenia.betdroid_lib.search.Event;

/**
 * Event rows share this click handling.
 */
public class EventCardListItem {
    private static final String TAG = "EventCardListItem";

    public static View.OnClickListener getEventClick(final Event event) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The start time is read when the row is clicked, not when the listener is built.
                Log.i(TAG, "event clicked, it starts " + event.getStartTime().format2445());
            }
        };
    }
}
