/*
 * A single test that runs the app from its main activity, plays the part of the lobby page, and
 * prints what ended up on screen instead of asserting anything. It finishes the page load by hand,
 * sends the two readiness messages through the script bridge, and waits up to 25 seconds for the
 * splash to go. It then reports the URLs loaded and whether the web view sits in the home root
 * view. It also reports toolbar and splash visibility, shown dialogs with any messages, fragments
 * and started activities.
 */
package com.dalmenia.betdroid_lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.dalmenia.betdroid_lib.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): starts the stand-in servers and the app in Robolectric
 * from its launcher activity, lets the lobby page report that it is ready, and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        final MainActivity activity = Lobby.start();
        WebView webView = activity.webContainer.getWebView();
        String lobbyUrl = shadowOf(webView).getLastLoadedUrl();
        // The page-finished callback is called by hand with the lobby URL, since no page actually
        // loads.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, lobbyUrl);
        Lobby.send(webView, "{\"eventName\":\"CCB_INITIALIZED\"}");
        Lobby.send(webView, "{\"eventName\":\"APP_INITIALIZED\"}");
        // The wait result is ignored, so a splash still showing after 25 seconds is simply printed
        // as shown.
        Lobby.idleUntil(() -> !Lobby.splashShowing(activity), 25);

        System.out.println("==== Home screen of " + activity.getClass().getName());
        System.out.println("Lobby URL loaded: " + lobbyUrl);
        System.out.println("Last URL loaded:  " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("WebView placed in home_activity_root: "
                + (((View) webView.getParent()).getId() == R.id.home_activity_root));
        System.out.println("Toolbar: " + (activity.findViewById(R.id.toolbar_layout).getVisibility() == View.VISIBLE
                ? "shown" : "hidden"));
        System.out.println("Splash: " + (Lobby.splashShowing(activity) ? "shown" : "hidden"));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            String message = dialog instanceof AlertDialog ? " \"" + shadowOf((AlertDialog) dialog).getMessage() + "\"" : "";
            System.out.println("Dialog: " + dialog.getClass().getSimpleName() + message
                    + (dialog.isShowing() ? " (showing)" : ""));
        }
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            System.out.println("Fragment: " + fragment.getClass().getSimpleName());
        }
        Intent started;
        // Draining the queue prints each started activity once.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("Activity started: " + started);
        }
        System.out.println("====");
    }
}
