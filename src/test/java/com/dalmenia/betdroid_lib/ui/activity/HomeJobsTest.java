/*
 * Drives MainActivity's home-screen behaviour the way the lobby page would: bridge messages, calls
 * on the web view's WebViewClient and WebChromeClient, and back presses. setUp starts the activity
 * through Lobby and registers a last observer that records each event name it hears into received.
 * The tests cover the lobby load and splash, two-way messaging, script injection and URL
 * overrides, the SSL dialog and file or camera uploads. Others cover back navigation under
 * overlays, closing the slider game, the rate prompt, web debugging in debuggable builds and
 * camera permission by origin. Helpers drain started intents and build minimal WebResourceRequest
 * and PermissionRequest objects.
 */
package com.dalmenia.betdroid_lib.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalmenia.betdroid_lib.Lobby;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.R;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.ui.fragment.RateTheAppDialogFragment;
import com.dalmenia.betdroid_lib.util.Utility;
import com.dalmenia.betdroid_lib.wrapper_handler.InterceptorLoginHandler;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norvomex.bwinwebviewengine.WebContainerInterface;
import com.slidingmenu.lib.SlidingMenu;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/** The home screen's jobs, driven as the lobby page drives them. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;
    /**
     * Event names heard by the last observer, in arrival order; bridgeCarriesMessagesBothWays
     * expects exactly one entry after one message.
     */
    private final List<String> received = new ArrayList<>();
    /**
     * Each file-chooser answer is appended here, including null when the sheet is cancelled, so
     * index 0 is the first answer and index 1 the second.
     */
    private final List<Uri[]> uploads = new ArrayList<>();
    private final ValueCallback<Uri[]> uploadCallback = uploads::add;

    @Before
    public void setUp() {
        activity = Lobby.start();
        webView = activity.webContainer.getWebView();
        // Tests call the client's callbacks directly instead of loading real pages, so each
        // reaction can be checked in isolation.
        client = shadowOf(webView).getWebViewClient();
        // registered last: it hears a message only if every handler before it took it without failing
        activity.webContainer.addObserver(new WebContainerInterface() {
            @Override
            public void messageFromWeb(JSONObject json) {
                // optString gives an empty string, not null, for a message without eventName.
                received.add(json.optString("eventName"));
            }

            @Override
            public boolean isValidCCB(String ccb) {
                return false;
            }
        }, true);
    }

    @Test
    public void startLoadsTheLobbyAndHidesTheSplashOnceItIsLoaded() throws Exception {
        String lobbyUrl = Prefs.getLobbyurl(activity);
        assertTrue(lobbyUrl, lobbyUrl.startsWith("http://127.0.0.1"));
        // The loaded URL is the stored lobby URL passed through Utility.constructURL, not the raw
        // preference.
        assertEquals(Utility.constructURL(lobbyUrl), shadowOf(webView).getLastLoadedUrl());
        assertEquals(R.id.home_activity_root, ((View) webView.getParent()).getId());
        // The web view sits directly under home_activity_root and the toolbar is gone while the
        // lobby shows.
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_layout).getVisibility());

        // CCB_INITIALIZED is the message that lets the splash go away; the poll waits up to 10 for
        // that.
        Lobby.send(webView, "{\"eventName\":\"CCB_INITIALIZED\"}");
        assertTrue(Lobby.idleUntil(() -> !Lobby.splashShowing(activity), 10));
    }

    @Test
    public void bridgeCarriesMessagesBothWays() throws Exception {
        Lobby.send(webView, "{\"eventName\":\"SOME_EVENT\",\"parameters\":{}}");
        assertEquals(Collections.singletonList("SOME_EVENT"), received);

        activity.webContainer.messageToWeb("{\"eventName\":\"IS_LOGGED_IN\"}");
        // Outgoing messages are delivered by loading a javascript: URL that calls
        // vanillaApp.native.messageToWeb with the JSON unchanged.
        assertEquals("javascript:vanillaApp.native.messageToWeb({\"eventName\":\"IS_LOGGED_IN\"})",
                shadowOf(webView).getLastLoadedUrl());

        client.onPageFinished(webView, "http://127.0.0.1:18080/lobby/");
        assertTrue(received.contains("ON_PAGE_LOAD"));

        // The wrapper script is served from inside the app as text/javascript; the \A delimiter
        // makes Scanner read the whole stream as one token.
        WebResourceResponse js = client.shouldInterceptRequest(webView, request("http://127.0.0.1:18080/inject_wrapper_ccb.js"));
        assertEquals("text/javascript", js.getMimeType());
        assertTrue(new Scanner(js.getData()).useDelimiter("\\A").next().contains("JsNativeBridge.sendMessageToNative"));

        // Returning true means the app handles tel: links itself, by starting a dial intent
        // instead of loading the URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+15550100"));
        assertEquals(Intent.ACTION_DIAL, lastStarted().getAction());
        // An .apk link is also taken out of the web view.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:18080/lobby/app.apk"));
    }

    @Test
    public void sslErrorShowsTheDialogOnlyWhenConfigAsksForIt() {
        // Counting dialogs first makes any dialog shown during start-up irrelevant to the check.
        int shown = ShadowDialog.getShownDialogs().size();
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("lobby", "ca", "20200101", "20300101"),
                "https://127.0.0.1:18080/lobby/");
        client.onReceivedSslError(webView, new SslErrorHandler() {
        }, error);
        boolean enabled = AppConfig.instance().getFeaturesConfig().isEnableSSLcertificate();
        // One more dialog when the config flag is on, no new dialog when it is off.
        assertEquals(shown + (enabled ? 1 : 0), ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void fileChooserSendsThePickedFileOrNullBack() {
        // Returning true means the app keeps the callback and answers it later, after the user
        // picks from a bottom sheet.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uploadCallback, null));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        // The files option starts an ACTION_CHOOSER intent; its result is handed to the callback.
        sheet.findViewById(R.id.gvc_files).performClick();
        Intent chooser = lastStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://documents/photo.jpg");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, uploads.get(0)[0]);

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uploadCallback, null);
        // Cancelling the sheet must still answer the callback, with null, so the page is not left
        // waiting.
        ShadowDialog.getLatestDialog().cancel();
        // Dialog cancel listeners run from a posted message, so the main looper must be idled
        // before the null answer is recorded.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(uploads.get(1));
    }

    @Test
    public void cameraCapturesIntoTheFileProviderUri() {
        // With the permissions granted up front, the camera option goes straight to the capture
        // intent.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A camera app must be installed so that the capture intent has an activity to resolve to.
        Lobby.installCameraApp(activity);

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uploadCallback, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.gvc_camera).performClick();
        Intent capture = lastStarted();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written through the app's own FileProvider authority, built from the
        // package name.
        assertEquals(activity.getPackageName() + ".ui.activity.GvcDocUploadFileprovider", output.getAuthority());
        // The camera returns no data intent because it writes to EXTRA_OUTPUT, yet the callback
        // still gets a file: URI.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals("file", uploads.get(0)[0].getScheme());
    }

    @Test
    public void backClosesNothingUnderAnOverlayThenGoesBackInHistory() throws Exception {
        // With history available, a back press that is not blocked would call goBack.
        shadowOf(webView).setCanGoBack(true);
        Lobby.send(webView, "{\"eventName\":\"SENSITIVE_PAGE\",\"parameters\":{\"action\":\"open\",\"type\":\"overlay\"}}");
        activity.onBackPressed();
        // While the overlay is open, back must not touch the web view's history.
        assertEquals(0, shadowOf(webView).getGoBackInvocations());

        Lobby.send(webView, "{\"eventName\":\"SENSITIVE_PAGE\",\"parameters\":{\"action\":\"close\",\"type\":\"overlay\"}}");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void sliderSensitivePageClosesTheSliderGame() throws Exception {
        // The SlidingMenu wrapping the home root sits two levels above it.
        SlidingMenu menu = (SlidingMenu) activity.findViewById(R.id.home_activity_root).getParent().getParent();
        menu.showMenu();
        assertTrue(activity.isSliderGameOpened());
        // A sensitive event flagged for slider games must close the open slider game.
        Lobby.send(webView, "{\"eventName\":\"SENSITIVE_EVENT\",\"parameters\":{\"isSensitiveForSliderGames\":true}}");
        assertFalse(activity.isSliderGameOpened());
    }

    @Test
    public void pendingRatePromptShowsOnTheNextMessageOfALoggedInPlayer() throws Exception {
        Prefs.setRateAppPending(activity, true);
        // isLoggedIn is static, so the finally block resets it even when sending fails, keeping it
        // from leaking into other tests.
        InterceptorLoginHandler.isLoggedIn = true;
        try {
            Lobby.send(webView, "{\"eventName\":\"SOME_EVENT\"}");
        } finally {
            InterceptorLoginHandler.isLoggedIn = false;
        }
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(fragment -> fragment instanceof RateTheAppDialogFragment));
        // Showing the prompt consumes the pending flag, so it is shown once per pending request.
        assertFalse(Prefs.isRateAppPending(activity));
    }

    /**
     * Drains the queue of started activities and returns the last one, or null when none was
     * started.
     */
    private Intent lastStarted() {
        Intent last = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    /**
     * A plain GET sub-resource request with no headers and no redirect or gesture, enough for
     * shouldInterceptRequest to match on the URL.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    @Config(shadows = DebuggingShadow.class)
    public void webDebuggingIsOnOnlyInADebuggableBuild() {
        // After the normal, non-debuggable start, debugging must not have been switched on.
        assertFalse(DebuggingShadow.enabled);
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Raising FLAG_DEBUGGABLE only takes effect once the web view is created again.
        activity.createWebView();
        assertTrue(DebuggingShadow.enabled);
    }

    @Test
    public void onlyThePagesOwnOriginGetsTheCamera() {
        // Loading the lobby URL makes its origin the page's own origin for the permission checks
        // below.
        webView.loadUrl(Prefs.getLobbyurl(activity));
        List<String> answers = new ArrayList<>();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        chrome.onPermissionRequest(permission("https://other.example", answers));
        chrome.onPermissionRequest(permission("http://127.0.0.1:18080", answers));
        // Answers follow call order: the foreign origin is denied and the lobby's own origin is
        // granted.
        assertEquals(Arrays.asList("deny", "grant"), answers);
    }

    /**
     * Records each answer as "grant" or "deny" so the test can check both the decision and the
     * order.
     */
    private static PermissionRequest permission(final String origin, final List<String> answers) {
        return new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(origin); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { answers.add("grant"); }
            public void deny() { answers.add("deny"); }
        };
    }

    /** Records what the app sets for remote debugging of its web views. */
    @Implements(WebView.class)
    public static class DebuggingShadow extends ShadowWebView {
        static boolean enabled;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean on) {
            enabled = on;
        }
    }
}
