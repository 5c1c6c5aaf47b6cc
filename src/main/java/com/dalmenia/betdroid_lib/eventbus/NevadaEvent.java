package com.dalmenia.betdroid_lib.eventbus;

/**
 * An event of the stadium (Nevada) flow, delivered to the NevadaEventListeners on the main thread.
 */
public class NevadaEvent {

    public enum EventType {
        POST_LOGIN, FORGOT_PIN, REGISTER, NEVADA_INIT, OPEN_RATE_MYAPP
    }

    private final EventType type;

    public NevadaEvent(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "NevadaEvent{" + type + "}";
    }
}
