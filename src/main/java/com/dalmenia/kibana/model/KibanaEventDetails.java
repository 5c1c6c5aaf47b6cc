package com.dalmenia.kibana.model;

/**
 * What goes to the log sink: the kind of event, when it happened and its data.
 */
public class KibanaEventDetails {
    private final String eventType;
    private final long timestamp = System.currentTimeMillis();
    private final Object event;

    public KibanaEventDetails(KibanaCCBEvent event) {
        this("CCBEvent", event);
    }

    public KibanaEventDetails(String eventType, Object event) {
        this.eventType = eventType;
        this.event = event;
    }
}
