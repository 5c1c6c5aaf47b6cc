/*
 * Turns a push bundle into a system notification. handleMessage passes the subclass's push key and
 * extra key to showNotification, which reads the payload, checks the sensitive-page flag, builds a
 * launch intent that carries the payload and posts the notification on one shared channel. Nothing
 * is shown when the payload is missing or empty, when the page is sensitive, or when the package
 * has no launch intent. The extra key's hash code is both the PendingIntent request code and the
 * notification id, so a later push for the same key replaces the earlier notification instead of
 * adding one.
 */
package com.dalmenia.betdroid_lib.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dalmenia.betdroid_lib.wrapper_handler.SensitivePageHandler;

/**
 * Shows a notification for a push carrying its key; tapping it opens the launcher activity with the
 * payload under the extra key that DeepLinkHandler.handleDeepLinkData reads. Pages marked sensitive
 * for push notifications suppress it.
 */
abstract class PushNotificationHandler implements GcmMessageHandler {

    private static final String TAG = "PushNotificationHandler";
    private static final String CHANNEL_ID = "push_messages";
    private final String pushKey;
    private final String extraKey;

    PushNotificationHandler(String pushKey, String extraKey) {
        this.pushKey = pushKey;
        this.extraKey = extraKey;
    }

    @Override
    public void handleMessage(Context context, Bundle bundle) {
        showNotification(context, bundle, pushKey, extraKey);
    }

    /**
     * key names the bundle entry that holds the payload, and extra names the intent extra that
     * receives it.
     */
    void showNotification(Context context, Bundle bundle, String key, String extra) {
        String payload = bundle.getString(key);
        if (TextUtils.isEmpty(payload)) {
            return;
        }
        if (SensitivePageHandler.getInstance().isNotificationSensitive()) {
            Log.i(TAG, "sensitive page, no notification for " + key);
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            Log.e(TAG, "no launcher activity");
            return;
        }
        // CLEAR_TOP together with SINGLE_TOP brings a running launcher activity forward and hands
        // it this intent, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(extra, payload);
        // FLAG_UPDATE_CURRENT replaces the extras of a PendingIntent already held under this
        // request code, so a tap always delivers the newest payload.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, extra.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android O on. Creating a channel again with the same id keeps the
        // user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push messages",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // A value of 0 means the application has no icon of its own, so the platform info icon is
        // used, because a notification needs a small icon.
        int icon = context.getApplicationInfo().icon;
        manager.notify(extra.hashCode(), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(bundle.getString("title"))
                .setContentText(bundle.getString("message"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }
}
