/*
 * Turns named app events into KibanaEventDetails and passes them to the KinesisLogger singleton,
 * which drops them unless it is enabled and has a URL. Events that carry a few string values go
 * through send, which builds a map; object events go straight to log.
 */
package com.dalmenia.kibana.model;

import com.dalmenia.kibana.KinesisLogger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's named events, handed to KinesisLogger.
 */
public class KibanaEventTracker {
    private static final KibanaEventTracker INSTANCE = new KibanaEventTracker();

    public static KibanaEventTracker getInstance() {
        return INSTANCE;
    }

    public void logAppPermission(String permission) {
        send("AppPermission", "permission", permission);
    }

    public void logGCBluetooth() {
        send("GCBluetooth");
    }

    public void logIdleTimeout() {
        send("IdleTimeout");
    }

    public void logIdleTimeoutWarning() {
        send("IdleTimeoutWarning");
    }

    public void logSessionTimeout() {
        send("SessionTimeout");
    }

    public void logSSLErrorInfo(String info) {
        send("SSLError", "info", info);
    }

    public void sendWebViewError(String url, String code, String description) {
        send("WebViewError", "url", url, "code", code, "description", description);
    }

    public void sendAPIEvent(KibanaAPIDetailsEvent event) {
        log("API", event);
    }

    public void sendAutoLoginEvent() {
        // Sends the shared KibanaAutoLoginEvent instance as it stands at this call.
        log("AutoLogin", KibanaAutoLoginEvent.getInstance());
    }

    public void sendBioMetricEvent() {
        log("BioMetric", KibanaBioMetricEvent.getInstance());
    }

    /** keysAndValues: key1, value1, key2, value2... */
    private void send(String eventType, String... keysAndValues) {
        // LinkedHashMap keeps the keys in argument order in the JSON.
        Map<String, String> data = new LinkedHashMap<>();
        // Keys and values pair up in order, and an odd trailing argument has no partner and is
        // dropped: ("a","1","b") gives {a=1}.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        log(eventType, data);
    }

    private void log(String eventType, Object event) {
        KinesisLogger.getInstance().logKibanaEvent(new KibanaEventDetails(eventType, event));
    }
}
