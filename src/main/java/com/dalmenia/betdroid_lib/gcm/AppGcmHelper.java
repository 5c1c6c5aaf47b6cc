/*
 * Gets a Firebase messaging token, registers it with the POS backend and keeps it in memory and in
 * private preferences. registerOnGCM posts a sticky REGISTRATION_STARTED event and requests the
 * token. When the token arrives, a background task registers it (only while logged in), stores it
 * through setRegistrationId and posts a sticky REGISTRATION_FINISHED event. getRegistrationId and
 * isRegistered read the in-memory copy first and fall back to the preferences.
 */
package com.dalmenia.betdroid_lib.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.eventbus.GcmEvent;
import com.dalmenia.betdroid_lib.login.Authorize;
import com.dalmenia.betdroid_lib.login.Session;
import com.dalmenia.betdroid_lib.pos.PosManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public class AppGcmHelper {

    public static final String REG_ID = "regId";

    private static final int BROADCAST_NOTIFICATION_DELAY_MS = 500;

    /**
     * In-memory copy of the last token, written only by setRegistrationId; getRegistrationId
     * prefers it over the preferences.
     */
    private static String gcmRegistrationID = null;
    public static boolean isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    @MainThread
    public static void registerOnGCM(final Context context) {
        Log.e("FCM-regiId", "intial");
        // Firebase is initialized before FirebaseMessaging.getInstance() is used below.
        FirebaseApp.initializeApp(context);
        GcmEvent fcmEvent = new GcmEvent(GcmEvent.EventType.REGISTRATION_STARTED, true);
        BetdroidApplication.instance().getEventBus().sendEventSticky(fcmEvent);

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // If the token request fails, nothing further happens and no
                        // REGISTRATION_FINISHED event is posted, so the STARTED event stays the
                        // sticky one.
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        Log.e("FCM-regiId", token);
                        registerGCMRegId(context, token).execute();


                    }
                });
    }

    /**
     * Builds a task that still has to be executed. Its pre-execute, background and post-execute
     * steps run in that order, with the first and last on the main thread.
     */
    private static AsyncTask<Void, Void, String> registerGCMRegId(final Context context, final String registrationId) {
        return new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                // A null token restarts the whole registration from registerOnGCM. This task still
                // continues and finishes with a null result.
                if (registrationId == null) {
                    registerOnGCM(context);
                }

                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                if (Authorize.instance().isLoggedIn()) {
                    PosManager.instance().registerForPushNotifications(Session.instance().getPosSession(), registrationId);
                }
                // The token is returned whether or not it was sent to the POS, so onPostExecute
                // stores it either way.
                return registrationId;
            }

            @Override
            protected void onPostExecute(String result) {
                setRegistrationId(context, result);
                // Success is judged only by a non-null result, whatever happened with the POS
                // registration.
                GcmEvent fcmEvent = new GcmEvent(GcmEvent.EventType.REGISTRATION_FINISHED, result != null,
                        result);
                BetdroidApplication.instance().getEventBus().sendEventSticky(fcmEvent);
            }
        };
    }

    @MainThread
    public static void clearRegistrationId(Context context) {
        SharedPreferences prefs = getGCMPreferences(context);
        // Only the stored key is removed. The in-memory copy kept by setRegistrationId is left as
        // it is, so getRegistrationId can still return it.
        prefs.edit().remove(REG_ID).apply();
    }

    @MainThread
    public static void setRegistrationId(final Context context, final String regId) {
        gcmRegistrationID = regId;
        SharedPreferences prefs = getGCMPreferences(context);
        prefs.edit().putString(REG_ID, regId).apply();
    }

    @MainThread
    public static String getRegistrationId(Context context) {
        if (gcmRegistrationID != null&&!(TextUtils.isEmpty(gcmRegistrationID))){
            Log.i("fcm@@","gcmRegistrationID!=null-"+gcmRegistrationID);
            return gcmRegistrationID;
        } else {
            SharedPreferences prefs=getGCMPreferences(context);
            Log.i("fcm@@","shared-pref-"+prefs.getString(AppGcmHelper.REG_ID,""));
            // An empty string, not null, comes back when nothing is stored. That makes
            // isRegistered false in that case.
            return prefs.getString(
                    AppGcmHelper.REG_ID, "");
        }
    }

    @MainThread
    public static boolean isRegistered(Context context) {
        final String registrationId = getRegistrationId(context);
        // For example, a stored empty string gives false, and any non-empty token gives true.
        return registrationId != null && !registrationId.isEmpty();

    }


    private static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences("app_gcm_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Writes the in-memory token back to preferences. This only happens when the in-memory token
     * is non-empty, so an empty cache never overwrites a stored value.
     */
    public static void updateKeys(){
        Log.d("state ","in update key "+ gcmRegistrationID +" "+BetdroidApplication.instance().isValidSate());
        if (gcmRegistrationID!=null&& !TextUtils.isEmpty(gcmRegistrationID)) {
            setRegistrationId(BetdroidApplication.instance(),gcmRegistrationID);
        }
    }
}
