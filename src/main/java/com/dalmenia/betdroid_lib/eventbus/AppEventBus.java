package com.dalmenia.betdroid_lib.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's event bus: keeps the last sticky event of each class, and hands NevadaEvents to the registered
 * listeners on the main thread (an event posted while none is registered waits for the first). BetdroidApplication registers every created activity that is a NevadaEventListener.
 */
public class AppEventBus {
    private static final String TAG = "AppEventBus";

    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<>();
    private final List<NevadaEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NevadaEvent pending;

    public void sendEventSticky(Object event) {
        Log.d(TAG, "sticky " + event);
        stickyEvents.put(event.getClass(), event);
    }

    public <T> T getStickyEvent(Class<T> type) {
        return type.cast(stickyEvents.get(type));
    }

    public void register(NevadaEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (pending != null) {
            post(pending);
            pending = null;
        }
    }

    public void unregister(NevadaEventListener listener) {
        listeners.remove(listener);
    }

    public void post(final NevadaEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.isEmpty()) {
                    // Posted before any listener registered (e.g. at app start): kept for the first one.
                    pending = event;
                }
                for (NevadaEventListener listener : listeners) {
                    listener.onEventMainThread(event);
                }
            }
        });
    }
}
