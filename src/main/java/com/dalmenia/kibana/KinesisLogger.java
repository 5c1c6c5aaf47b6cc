/*
 * Queues events for a JSON POST to a configured URL. logKibanaEvent checks the enabled flag and
 * the URL, serialises the event with Gson on the caller's thread and queues the send on one daemon
 * worker. Posts therefore go out one at a time, in call order. The URL and the flag are volatile
 * because the setters and callers may run on other threads.
 */
package com.dalmenia.kibana;

import android.text.TextUtils;
import android.util.Log;

import com.dalmenia.kibana.model.KibanaEventDetails;
import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends app events as JSON to the log sink, one POST per event, in order, on a background thread.
 * Nothing is sent until the app has given it a URL and enabled it (UiHelper.setKensisiConfig /
 * setKibanaEnableEventsConfig, from the tracker config).
 */
public class KinesisLogger {
    private static final String TAG = "KinesisLogger";
    private static KinesisLogger instance;

    /**
     * A daemon thread does not keep the process alive, so events still queued can be lost when the
     * app exits.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private final Gson gson = new Gson();
    private volatile String loggerUrl;
    private volatile boolean enabled;

    public static synchronized KinesisLogger getInstance() {
        if (instance == null) {
            instance = new KinesisLogger();
        }
        return instance;
    }

    public void setLoggerUrl(String loggerUrl) {
        this.loggerUrl = loggerUrl;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void logKibanaEvent(KibanaEventDetails details) {
        // The URL is read once into a local, so a concurrent setLoggerUrl cannot change it between
        // the check and the queued post.
        final String url = loggerUrl;
        if (!enabled || TextUtils.isEmpty(url)) {
            return;
        }
        // Serialising now captures the event as it is at call time, so later changes to a shared
        // singleton event do not alter what is sent.
        final String json = gson.toJson(details);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                post(url, json);
            }
        });
    }

    private void post(String url, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 204 / 100 is 2 and passes, while 404 /
            // 100 is 4 and is logged.
            if (code / 100 != 2) {
                Log.e(TAG, "log sink answered " + code);
            }
        } catch (Exception e) {
            // Failures are only logged; the event is not retried.
            Log.e(TAG, "event not sent: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
