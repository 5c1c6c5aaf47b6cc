package com.dalmenia.betdroid_lib;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.brandconfig.AppUrls;
import com.dalmenia.betdroid_lib.login.Session;
import com.dalmenia.betdroid_lib.pos.Balance;
import com.dalmenia.betdroid_lib.pos.PosManager;
import com.dalmenia.betdroid_lib.util.Broadcast;

import java.util.ArrayList;

/**
 * URL helpers for deep links and the vanilla (lobby) pages, and the user balance refresh.
 */
public class AppHelper {
    private static final String TAG = "AppHelper";
    private static AppHelper instance;

    public static synchronized AppHelper getInstance() {
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }

    /**
     * The host of the URL, or null when it has none.
     */
    public static String getDomainName(String url) {
        return url == null ? null : Uri.parse(url).getHost();
    }

    public static boolean containsCaseInsensitive(String value, ArrayList list) {
        if (value == null || list == null) {
            return false;
        }
        for (Object item : list) {
            if (value.equalsIgnoreCase(String.valueOf(item))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The URL with its host replaced; port, path, query and fragment stay.
     */
    public static String replaceHostInUrl(String url, String host) {
        Uri uri = Uri.parse(url);
        String authority = uri.getPort() == -1 ? host : host + ":" + uri.getPort();
        return uri.buildUpon().encodedAuthority(authority).build().toString();
    }

    /**
     * True when the page is not a vanilla page, so the web app's events cannot be sent to it: the lobby's host and
     * the general config's known hosts serve vanilla pages.
     */
    public static boolean isVanillaBlocked(String url) {
        String host = getDomainName(url);
        if (host == null) {
            return true;
        }
        if (host.equalsIgnoreCase(getDomainName(AppUrls.portal().getmWrapperBaseUrl()))) {
            return false;
        }
        return !containsCaseInsensitive(host, AppConfig.instance().getGeneralConfig().getKnownHosts());
    }

    /**
     * Fetches the balance on a worker thread, stores it in the user data and broadcasts MY_BALANCE_UPDATED.
     */
    public void updateUserBalance() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Balance balance = PosManager.instance().getBalance(Session.instance().getPosSession());
                if (balance == null) {
                    Log.e(TAG, "balance not updated");
                    return;
                }
                BetdroidApplication.instance().getUserData().setBalance(balance);
                Intent intent = new Intent(Broadcast.Event.MY_BALANCE_UPDATED.mAction);
                intent.putExtra("get_balance", true);
                LocalBroadcastManager.getInstance(BetdroidApplication.instance()).sendBroadcast(intent);
            }
        }, TAG).start();
    }
}
