package com.dalmenia.kibana.model;

/**
 * A CCB event that came from the web page (its name only).
 */
public class KibanaCCBEvent {
    private final String eventName;

    private KibanaCCBEvent(String eventName) {
        this.eventName = eventName;
    }

    public static class CCBBuilder {
        private String eventName;

        public CCBBuilder eventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public KibanaCCBEvent build() {
            return new KibanaCCBEvent(eventName);
        }
    }
}
