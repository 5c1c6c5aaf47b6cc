/*
 * Drives single web events through the lobby's page bridge and checks what each handler changes:
 * lobby flags and splash, toolbar, URL routing, host validation, tracking, KYC camera permission,
 * stored passwords, document upload, the notification primer and the NJ accounts page. Each test
 * starts a fresh lobby. Replies to the page are read from the last URL loaded into the web view
 * and are matched only by substring.
 */
package com.dalmenia.betdroid_lib.wrapper_handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dalmenia.betdroid_lib.Lobby;
import com.dalmenia.betdroid_lib.R;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.login.AutoLoginHelper;
import com.dalmenia.betdroid_lib.tracking.TrackerHandler;
import com.dalmenia.betdroid_lib.ui.activity.MainActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The handlers that answer single web events, driven through the launcher and the page bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class HandlersTest {

    private MainActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        activity = Lobby.start();
        webView = activity.webContainer.getWebView();
    }

    private void send(String json) throws Exception {
        Lobby.send(webView, json);
    }

    private String lastToWeb() {
        // Only the latest load is kept, so each check must directly follow the event it answers.
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void ccbInitializedMarksLobbyLoadedAndHidesSplash() throws Exception {
        // One event sets both lobby-loaded flags; the splash hides later, so it is polled with a
        // bound of 10.
        send("{\"eventName\":\"CCB_INITIALIZED\"}");
        assertTrue(activity.webContainer.isLobbyLoaded);
        assertTrue(activity.webContainer.isLobbyLoadedForStateSwitch);
        assertTrue(Lobby.idleUntil(() -> !Lobby.splashShowing(activity), 10));
    }

    @Test
    public void forceHeaderShowsToolbarAndBackButton() throws Exception {
        // show true with isThreeDots false shows the toolbar but hides the back button; the same
        // event with no parameters leaves the toolbar visible.
        send("{\"eventName\":\"FORCE_HEADER\",\"parameters\":{\"show\":true,\"isThreeDots\":false}}");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_back).getVisibility());
        send("{\"eventName\":\"FORCE_HEADER\"}");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_layout).getVisibility());
    }

    @Test
    public void urlLoadingKeepsKnownHostsAndOpensOthersOutside() {
        // With example.com known, a subdomain stays in the web view (false). Mailto links and
        // unknown hosts are taken out of it (true), the mailto link through an ACTION_VIEW intent.
        AppConfig.instance().getGeneralConfig().setKnownHosts(new ArrayList<>(Arrays.asList("example.com")));
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://sports.example.com/x"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:help@example.com"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.org/"));
    }

    @Test
    public void validateCcbAnswersByKnownHosts() throws Exception {
        AppConfig.instance().getGeneralConfig().setKnownHosts(new ArrayList<>(Arrays.asList("example.com")));
        // A www subdomain of a known host is valid; text that is not a URL is reported as invalid.
        send("{\"eventName\":\"VALIDATE_CCB\",\"parameters\":{\"URL\":\"https://www.example.com/a\"}}");
        assertTrue(lastToWeb().contains("\"isValid\":true"));
        send("{\"eventName\":\"VALIDATE_CCB\",\"parameters\":{\"URL\":\"not a url\"}}");
        assertTrue(lastToWeb().contains("\"isValid\":false"));
    }

    @Test
    public void trackingEventsAreForwarded() throws Exception {
        send("{\"eventName\":\"TRACKING_EVENT\",\"parameters\":{\"name\":\"deposit\",\"amount\":5}}");
        // The nameless event is sent second, yet the last recorded event is still the named one,
        // so a nameless event must not be recorded last.
        send("{\"eventName\":\"TRACKING_EVENT\",\"parameters\":{\"amount\":5}}");
        ArrayList<String> events = new ArrayList<>(TrackerHandler.getInstance().getEvents());
        assertTrue(events.get(events.size() - 1).startsWith("deposit:"));
    }

    @Test
    public void kycAsksForCameraAndTellsWeb() throws Exception {
        // Without the permission the page is told false, and a camera permission request is made
        // whose code is reused below.
        send("{\"eventName\":\"KYC_PROCESS_INITIALIZE\"}");
        assertTrue(lastToWeb().contains("\"cameraPermissionGranted\":false"));
        // the answer, denied or granted, neither touches the file upload nor opens the camera
        Lobby.installCameraApp(activity);
        // Drains the activities started so far, so the final null check covers only what the
        // permission results start.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        String[] camera = {Manifest.permission.CAMERA};
        // Whether denied or granted, the result must start nothing; afterwards the page is told
        // the permission is held.
        activity.onRequestPermissionsResult(code, camera, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(code, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        send("{\"eventName\":\"KYC_PROCESS_INITIALIZE\"}");
        assertTrue(lastToWeb().contains("\"cameraPermissionGranted\":true"));
    }

    @Test
    public void passwordUpdateKeepsNewPasswordOrClearsCredentials() throws Exception {
        send(LobbyJobsTest.LOGIN);
        // A new password replaces the in-memory one, and the event without parameters clears the
        // in-memory credentials.
        send("{\"eventName\":\"PASSWORD_UPDATED\",\"parameters\":{\"password\":\"new\"}}");
        assertEquals("new", AutoLoginHelper.getInstance().getInMemoryCredentials().second);
        send("{\"eventName\":\"PASSWORD_UPDATED\"}");
        assertEquals(null, AutoLoginHelper.getInstance().getInMemoryCredentials().first);
    }

    @Test
    public void uploadDocOpensFileChooserAndDoneDeletesPictures() throws Exception {
        // Opening shows a bottom sheet; cancelling it still reports UPLOAD_DOC_SELECTED to the
        // page once the looper runs.
        send("{\"eventName\":\"UPLOAD_DOC\",\"parameters\":{\"action\":\"open\"}}");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        sheet.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastToWeb().contains("UPLOAD_DOC_SELECTED"));

        // The "done" action deletes pictures saved in the app's external pictures directory.
        File picture = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_1.jpg");
        assertTrue(picture.createNewFile());
        send("{\"eventName\":\"UPLOAD_DOC\",\"parameters\":{\"action\":\"done\"}}");
        assertFalse(picture.exists());
    }

    @Test
    public void osPrimerAsksBeforeNotificationsAndReportsAnswer() throws Exception {
        // With notifications enabled the first answer is accepted. Once they are disabled, the
        // primer shows the given message, and declining it reports accepted false.
        send("{\"eventName\":\"OS_PRIMER\"}");
        assertTrue(lastToWeb().contains("\"accepted\":true"));
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        send("{\"eventName\":\"OS_PRIMER\",\"parameters\":{\"message\":\"Stay informed\"}}");
        AlertDialog primer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Stay informed", shadowOf(primer).getMessage().toString());
        primer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastToWeb().contains("\"accepted\":false"));
    }

    @Test
    public void njAccountsBackClosesOpenAccountsPage() throws Exception {
        // Registered as an observer so it receives page events. Back is handled only while the
        // accounts page is open; handling it sends CLOSE_ACCOUNTS_PAGE, and the next back is not
        // handled.
        NJAccountsCCBHandler handler = new NJAccountsCCBHandler(activity);
        activity.webContainer.addObserver(handler, true);
        assertFalse(handler.onBackPressed());
        send("{\"eventName\":\"ACCOUNTS_PAGE\",\"parameters\":{\"action\":\"open\"}}");
        assertTrue(handler.onBackPressed());
        assertTrue(lastToWeb().contains("CLOSE_ACCOUNTS_PAGE"));
        assertFalse(handler.onBackPressed());

        // The URL opens an activity for result; a result with ACCOUNTS_REQUEST_CODE makes the
        // handler send IS_LOGGED_IN to the page.
        send("{\"eventName\":\"OPEN_ACCOUNTS_PAGE\",\"parameters\":{\"URL\":\"https://accounts.example.com\"}}");
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        handler.onActivityResult(NJAccountsCCBHandler.ACCOUNTS_REQUEST_CODE, 0, null);
        assertEquals("https://accounts.example.com", opened.getDataString());
        assertTrue(lastToWeb().contains("IS_LOGGED_IN"));
    }
}
