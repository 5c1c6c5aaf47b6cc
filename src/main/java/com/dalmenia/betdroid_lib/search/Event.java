/*
 * Models a search result event. The constructor wraps each given name in a Participant and keeps
 * them in argument order next to the start time, which uses the deprecated
 * android.text.format.Time (hence the suppression).
 */
package com.dalmenia.betdroid_lib.search;

import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

/**
 * An event found by search: its start time and its participants.
 */
@SuppressWarnings("deprecation")
public class Event {
    private final Time startTime;
    private final List<Participant> participants = new ArrayList<>();

    /**
     * The names are varargs: ("A", "B") gives two participants in that order, and no names gives
     * an empty list.
     */
    public Event(Time startTime, String... participantNames) {
        this.startTime = startTime;
        for (String name : participantNames) {
            participants.add(new Participant(name));
        }
    }

    public List<Participant> getParticipants() {
        // Returns the live list, so changes made by callers change this event.
        return participants;
    }

    public Time getStartTime() {
        return startTime;
    }

    public static class Participant {
        private final String name;

        /**
         * Package-private, so only code in the search package can create participants.
         */
        Participant(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
