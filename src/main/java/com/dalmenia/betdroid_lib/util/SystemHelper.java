package com.dalmenia.betdroid_lib.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.app.NotificationManagerCompat;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.login.PortalKibanaLogInput;
import com.dalmenia.kibana.KinesisLogger;
import com.dalmenia.kibana.model.KibanaEventDetails;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

import geolocation.com.GeoLocationManager;
import geolocation.com.IpChangeListner;

public class SystemHelper {
    private static final String TAG = "SystemHelper";

    /**
     * Looks up the device's IP address and tells the listener (on the activity's main thread).
     */
    public static void getIPAddress(final IpChangeListner listener, Activity activity) {
        final String ip = getLocalIpAddress(activity);
        Log.i(TAG, "device ip " + ip);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.ipChanged(ip);
            }
        });
    }

    /**
     * Forces a geolocation check of the running compliance cycle (the IP or the VPN changed).
     */
    public static void triggetGeoIpcall() {
        GeoLocationManager manager = BetdroidApplication.instance().getGeoLocationManager();
        if (manager == null) {
            Log.i(TAG, "no geolocation running");
            return;
        }
        manager.checkGDSCallOnForeGround(true);
    }

    /** A VPN interface (tun/ppp/pptp) is up. */
    public static boolean checkVpn() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = nif.getName();
                if (nif.isUp() && (name.startsWith("tun") || name.startsWith("ppp") || name.startsWith("pptp"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "checkVpn", e);
        }
        return false;
    }

    /** The active network is a VPN, as the platform reports it. */
    public static boolean vpnCheckAndroidApi(ConnectivityManager cm) {
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    /** First IPv4 address of an interface that is up and not loopback, else null. */
    public static String getLocalIpAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getLocalIpAddress", e);
        }
        return null;
    }

    public static void clearNotifications(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }

    /** Cache key of the three values. */
    public static String compositeHash(int a, int b, int c) {
        return a + "_" + b + "_" + c;
    }

    /** Total RAM, e.g. "3.7 GB". */
    public static String getMemorySizeHumanizedAbove16() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) BetdroidApplication.instance().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        double size = info.totalMem;
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /** Sends a portal log entry (e.g. an SSL error) to the Kibana log sink. */
    public static void postKibanaLog(WebView webView, Activity activity, PortalKibanaLogInput input) {
        KinesisLogger.getInstance().logKibanaEvent(new KibanaEventDetails("PortalLog", input));
    }

    /**
     * Downloads an APK with the system download manager into the app's download folder.
     * fileName may be null: the URL's last path segment is used.
     */
    public static long startDownloadAPK(Activity activity, String fileName, String url) {
        Uri uri = Uri.parse(url);
        String name = TextUtils.isEmpty(fileName) ? uri.getLastPathSegment() : fileName;
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setTitle(name)
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, name);
        Log.i(TAG, "download " + url);
        return ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
