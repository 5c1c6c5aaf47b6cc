/*
 * Registers one network callback at construction, for networks with the internet capability, and
 * forwards each availability or loss to weakly held listeners. Callbacks arrive on a connectivity
 * thread, so notifyListeners posts the dispatch to the main looper. There it iterates a snapshot
 * of the listener set, taken under the same instance lock that registerConnectionListener uses. A
 * loss also sets the application's network-changed flag before listeners are told. isConnected
 * instead queries the active network directly.
 */
package com.dalmenia.betdroid_lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalmenia.betdroid_lib.BetdroidApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Watches the internet networks and tells the registered listeners, on the main thread, when one comes or goes.
 * A lost network marks the app's network as changed so the lobby reloads once it is back.
 */
public class NetworkManager {
    private static final String TAG = "NetworkManager";

    private final ConnectivityManager connectivityManager;
    /**
     * Bound to the main looper, so onConnected and onDisconnected always run on the UI thread,
     * whatever thread the platform callback came from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // weak, so a finished activity that registered itself is not kept
    private final Set<ConnectionListener> listeners = Collections.newSetFromMap(new WeakHashMap<ConnectionListener, Boolean>());

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }

    public NetworkManager(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        // The platform calls back per matching network. With several networks up, listeners can
        // receive onConnected or onDisconnected more than once in a row.
        connectivityManager.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                notifyListeners(true);
            }

            @Override
            public void onLost(Network network) {
                // The flag is set before notifying, so listeners reacting to onDisconnected
                // already see it.
                BetdroidApplication.instance().setNetworkChanged(true);
                notifyListeners(false);
            }
        });
    }

    /**
     * Synchronized because the set is backed by a WeakHashMap, which is not thread-safe, and the
     * main-thread dispatch copies it under the same lock.
     */
    public synchronized void registerConnectionListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public boolean isConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void notifyListeners(final boolean connected) {
        Log.i(TAG, "network " + (connected ? "available" : "lost"));
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<ConnectionListener> copy;
                synchronized (NetworkManager.this) {
                    // The copy is taken under the lock, so a listener that registers another
                    // listener during dispatch cannot break the loop with a
                    // ConcurrentModificationException.
                    copy = new ArrayList<>(listeners);
                }
                for (ConnectionListener listener : copy) {
                    if (connected) {
                        listener.onConnected();
                    } else {
                        listener.onDisconnected();
                    }
                }
            }
        });
    }
}
