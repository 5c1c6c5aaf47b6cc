/*
 * Immutable value holding a stage of push registration, whether it succeeded, and the token if one
 * was given.
 */
package com.dalmenia.betdroid_lib.eventbus;

/**
 * Push registration progress, posted sticky on the app's event bus.
 */
public class GcmEvent {

    public enum EventType {
        REGISTRATION_STARTED, REGISTRATION_FINISHED
    }

    private final EventType type;
    private final boolean success;
    private final String token;

    /**
     * Leaves the token null, so getToken returns null for events built this way.
     */
    public GcmEvent(EventType type, boolean success) {
        this(type, success, null);
    }

    public GcmEvent(EventType type, boolean success, String token) {
        this.type = type;
        this.success = success;
        this.token = token;
    }

    public EventType getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getToken() {
        return token;
    }
}
