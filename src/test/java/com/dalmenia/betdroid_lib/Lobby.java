package com.dalmenia.betdroid_lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.dalmenia.betdroid_lib.ui.activity.HomeActivity;
import com.dalmenia.betdroid_lib.ui.activity.MainActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Test side of the lobby page: starts the launcher against the stand-in servers and talks to it the way the page
 * does, through the JsNativeBridge interface (Robolectric's WebView runs no page).
 */
public class Lobby {

    public static MainActivity start() {
        StubServer.start();
        settle();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Lets the app's initialisation threads (configs, site-core texts) end and delivers what they post. */
    public static void settle() {
        for (int round = 0; round < 3; round++) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals("InitializeManager")) {
                    try {
                        thread.join(5000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** What the page's script does: JsNativeBridge.sendMessageToNative(json). */
    public static void send(WebView webView, String json) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("JsNativeBridge");
        Method method = bridge.getClass().getMethod("sendMessageToNative", String.class);
        method.setAccessible(true);
        method.invoke(bridge, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs a camera app that answers image-capture intents. */
    public static void installCameraApp(Activity activity) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    public static boolean splashShowing(Activity activity) {
        View splash = activity.getWindow().getDecorView().findViewWithTag(HomeActivity.SPLASH_TAG);
        return splash != null && splash.getVisibility() == View.VISIBLE;
    }

    /** Runs the main looper (background threads post to it) until done is true or the time is up. */
    public static boolean idleUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(100);
        }
    }
}
