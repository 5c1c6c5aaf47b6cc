/*
 * Checks that events the running app logs are posted to the log sink that StubServer serves and
 * can be read back from its /log endpoint. Each test starts the launcher, waits for the splash to
 * go, and tags its events with a nanoTime mark so earlier output cannot satisfy the check. Because
 * sending is asynchronous, the sink is polled with Lobby.idleUntil.
 */
package com.dalmenia.kibana;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dalmenia.betdroid_lib.Lobby;
import com.dalmenia.betdroid_lib.ui.activity.MainActivity;
import com.dalmenia.kibana.model.KibanaEventTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Scanner;

import geolocation.com.GeoLocationManager;
import stubserver.StubServer;

/** Kibana logging: what the app logs reaches the log sink stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KibanaLoggingTest {

    /**
     * The \A delimiter makes next() return the whole response. Any failure, including an empty
     * response where next() throws, gives an empty string, so polling simply tries again.
     */
    private static String sink() {
        try (Scanner in = new Scanner(new URL(StubServer.BASE + "/log").openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        } catch (Exception e) {
            return "";
        }
    }

    /** The launcher, once the configs from the config server are in (the splash goes then). */
    private static MainActivity started() throws Exception {
        MainActivity activity = Lobby.start();
        assertTrue(Lobby.idleUntil(() -> !Lobby.splashShowing(activity), 10));
        return activity;
    }

    @Test
    public void ccbNamesWebViewErrorsAndApiEventsReachTheLogSink() throws Exception {
        MainActivity activity = started();
        WebView webView = activity.webContainer.getWebView();
        String mark = "M" + System.nanoTime();

        Lobby.send(webView, "{\"eventName\":\"" + mark + "\",\"parameters\":{}}");
        // Calls the WebView client's error callback directly with code -2 and a marked
        // description, as the WebView would on a failed load.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "lookup failed " + mark;
            }
        });
        // Feeds a location result in directly so the API event is logged with the marked response.
        new GeoLocationManager(activity).onGeolocationAvailable("geo-" + mark);

        // All three entries must be present: the page event as a CCBEvent, the WebView error with
        // its code and description, and the location request with its response and status true.
        // The sink's content serves as the failure message.
        assertTrue(sink(), Lobby.idleUntil(() -> {
            String log = sink();
            return log.contains("\"eventType\":\"CCBEvent\"") && log.contains("\"event\":{\"eventName\":\"" + mark + "\"}")
                    && log.contains("\"code\":\"-2\",\"description\":\"lookup failed " + mark + "\"")
                    && log.contains("\"requestType\":\"geoComply\",\"requestUrl\":\"Geocomply-EncryptedResponse\","
                    + "\"response\":\"geo-" + mark + "\",\"responseStatus\":\"true\"");
        }, 10));
    }

    @Test
    public void aDisabledLoggerSendsNothing() throws Exception {
        started();
        String mark = "D" + System.nanoTime();
        // Logs once while the logger is disabled, then enables it and logs again; the second
        // event's arrival is the cue to check that the first never came.
        KinesisLogger.getInstance().setEnabled(false);
        KibanaEventTracker.getInstance().logAppPermission("off-" + mark);
        KinesisLogger.getInstance().setEnabled(true);
        KibanaEventTracker.getInstance().logAppPermission("on-" + mark);

        // events are sent one after the other: once the second is in, the first would be too
        assertTrue(Lobby.idleUntil(() -> sink().contains("on-" + mark), 10));
        assertFalse(sink().contains("off-" + mark));
    }

    private static WebResourceRequest request() {
        return new WebResourceRequest() {
            // A minimal request for the main frame of the lobby page, enough for the error
            // callback.
            public Uri getUrl() {
                return Uri.parse(StubServer.BASE + "/lobby/");
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
