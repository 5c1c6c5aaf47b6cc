/*
 * All the work happens in the constructor. It builds a DownloadManager request for the APK and
 * queues it, after which the system service downloads in the background and shows its notification
 * during the download and after it completes.
 */
package com.dalmenia.betdroid_lib.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

/** Downloads the app update at url with the system DownloadManager; its notification opens the installer. */
public class DownloadNewVersion {
    private static final String TAG = "DownloadNewVersion";

    public DownloadNewVersion(Activity activity, String url) {
        // The file goes to the app-specific external Downloads folder as update.apk, which needs
        // no storage permission.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle("App update")
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "update.apk");
        // The download id returned by enqueue is only logged. It is not kept, so the download
        // cannot be tracked or cancelled later from here.
        long id = ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        Log.i(TAG, "update download " + id + " from " + url);
    }
}
