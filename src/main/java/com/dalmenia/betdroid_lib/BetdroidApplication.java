/*
 * Holds the app-wide state and starts initialisation. onCreate stores the instance and a
 * main-thread Handler before handing over to InitializeManager, whose worker threads later store
 * siteCoreData and post their results through that Handler, and AppHelper's balance thread writes
 * into UserData; fields shared this way are volatile. Receivers for the app's own broadcasts go
 * through one registration helper. unregisterReceiver is overridden to keep the load-lobby set and
 * the IP-change flag in step with what is registered. A lifecycle tracker counts started
 * activities to set the background flag, and keeps NevadaEventListener activities on the event bus
 * from creation to destruction.
 */
package com.dalmenia.betdroid_lib;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.data.UpdateDataListener;
import com.dalmenia.betdroid_lib.environments.EnvironmentManager;
import com.dalmenia.betdroid_lib.eventbus.AppEventBus;
import com.dalmenia.betdroid_lib.eventbus.NevadaEventListener;
import com.dalmenia.betdroid_lib.location.GpsLocationData;
import com.dalmenia.betdroid_lib.login.AutoLoginHelper;
import com.dalmenia.betdroid_lib.pos.Balance;
import com.dalmenia.betdroid_lib.pos.SiteCoreData;
import com.dalmenia.betdroid_lib.util.NetworkManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import geolocation.com.GeoLocationManager;
import geolocation.com.IpChangeReciever;
import geolocation.com.IpChangeRecieverAPI;

/**
 * The app: starts initialisation (InitializeManager), holds the brand config from the env file, the app-wide flags
 * and objects, the event bus (each created activity that is a NevadaEventListener is registered on it), and the
 * receivers registered on the application.
 */
public class BetdroidApplication extends Application {
    private static final String TAG = "BetdroidApplication";
    /**
     * Null until onCreate runs, so code that calls instance() earlier gets null.
     */
    private static BetdroidApplication instance;

    public boolean isFirstDyna;
    public boolean isHandleWmid;
    /**
     * InitializeManager reads this after each config load: when it is set, a non-stadium state
     * gets notifyStateSwitch and a stadium state skips the Nevada start-up; notifyStateSwitch
     * clears it.
     */
    public boolean isStateSwitch;

    /**
     * Bound to the main looper; InitializeManager posts its config result and the site-core
     * callbacks through it, so they run on the main thread.
     */
    private Handler handler;
    private NetworkManager networkManager;
    private final AppEventBus eventBus = new AppEventBus();
    private final UserData userData = new UserData();
    /**
     * Holds at most 32 bitmaps: LruCache's default sizeOf counts each entry as 1, so once 32 are
     * stored the next new key evicts the least recently used one.
     */
    private final LruCache<String, Bitmap> imageCache = new LruCache<>(32);
    /**
     * Package-private so InitializeManager can add to it and walk it; copy-on-write lets the main
     * thread iterate while another thread adds a listener, without a
     * ConcurrentModificationException.
     */
    final List<UpdateDataListener<SiteCoreData>> siteCoreListeners = new CopyOnWriteArrayList<>();
    private GeoLocationManager geoLocationManager;
    /**
     * Written from InitializeManager's worker thread and read on other threads, hence volatile;
     * null until the site-core texts have loaded.
     */
    private volatile SiteCoreData siteCoreData;
    private GpsLocationData gpsLocationData;
    private String nvSessionId;
    /**
     * Set by InitializeManager through setValidState; the write that may make it true happens
     * inside synchronized (app), the same lock registerIsValidState holds.
     */
    private volatile boolean validState;
    private volatile boolean appInBackground;
    private volatile boolean fromLogin;
    private volatile boolean networkChanged;
    private volatile boolean webEngineInitialized;
    private boolean appInitialized;
    private boolean deviceIdSentToWeb;
    /**
     * Created on the first ipChangeReciever call and reused afterwards; the flag below stops a
     * second registration for the connectivity action, and only unregisterReceiver clears it.
     */
    private BroadcastReceiver ipChangeReciever;
    private boolean ipChangeRecieverRegistered;
    /**
     * Receivers currently registered for the lobby reload; the set makes registerLoadLobbyReceiver
     * register each receiver once until unregisterReceiver removes it.
     */
    private final Set<BroadcastReceiver> loadLobbyReceivers = new HashSet<>();
    /**
     * Started minus stopped activities; only lifecycle callbacks change it, and they run on the
     * main thread, so it needs no lock.
     */
    private int startedActivities;

    public static BetdroidApplication instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else: InitializeManager's worker thread reaches the handler through
        // instance(), so both must exist before onCreateApplication starts that thread.
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        networkManager = new NetworkManager(this);
        // Registered before any activity exists, so the started count begins at zero and every
        // stop has a matching start.
        registerActivityLifecycleCallbacks(new ActivityTracker());
        InitializeManager.getInstance().onCreateApplication(this);
    }

    public BrandConfig getBrandConfig() {
        return EnvironmentManager.getCurrentConfig(this).getBrandConfig();
    }

    public AppEventBus getEventBus() {
        return eventBus;
    }

    public Handler getHandler() {
        return handler;
    }

    public NetworkManager getNetworkManager() {
        return networkManager;
    }

    public GeoLocationManager getGeoLocationManager() {
        return geoLocationManager;
    }

    public void setGeoLocationManager(GeoLocationManager geoLocationManager) {
        this.geoLocationManager = geoLocationManager;
    }

    public UserData getUserData() {
        return userData;
    }

    public String getUserName() {
        return AutoLoginHelper.getInstance().getInMemoryCredentials() == null ? null
                : AutoLoginHelper.getInstance().getInMemoryCredentials().first;
    }

    public String productType() {
        return getBrandConfig().getProduct();
    }

    /**
     * A single-state app: deep links need no state-wise URLs.
     */
    public boolean isSingleApp() {
        return getBrandConfig().isStandAloneApp();
    }

    /**
     * True once initialisation found the current state valid.
     */
    public boolean isValidSate() {
        return validState;
    }

    void setValidState(boolean validState) {
        this.validState = validState;
    }

    public boolean hasPossibilityToPlaySliderGame() {
        return AppConfig.instance().getSliderGameConfig().isEnabled();
    }

    /**
     * 1 in portrait, 2 in landscape (Configuration.orientation).
     */
    public int getOrientationMode() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * Registers the receiver for "is_valid_State"; when the state is already valid it is sent again for it.
     */
    public synchronized void registerIsValidState(BroadcastReceiver receiver) {
        // Runs under the application's lock, which InitializeManager also takes while it sets the
        // state and broadcasts. Either this receiver is registered before that broadcast, or
        // validState is already true here and the broadcast is sent again, so a late receiver
        // still hears it. The repeat reaches every receiver registered for the action, not only
        // the new one.
        register(receiver, BwinConstants.IS_VALID_STATE);
        if (validState) {
            sendBroadcast(new Intent(BwinConstants.IS_VALID_STATE).setPackage(getPackageName()));
        }
    }

    /** Registers the load-lobby receiver unless it is registered already (one broadcast, one lobby load). */
    public void registerLoadLobbyReceiver(BroadcastReceiver receiver) {
        if (loadLobbyReceivers.add(receiver)) {
            register(receiver, BwinConstants.LOAD_LOBBY_URL_AFTER_STATE_SWITCH);
        }
    }

    /**
     * The new state's configs or stadium strings are in: the home screen loads the new lobby.
     */
    public void notifyStateSwitch() {
        Log.i(TAG, "notifyStateSwitch " + isStateSwitch);
        // Cleared before broadcasting, so the next config load in InitializeManager no longer
        // treats the state as switched.
        isStateSwitch = false;
        sendBroadcast(new Intent(BwinConstants.LOAD_LOBBY_URL_AFTER_STATE_SWITCH).setPackage(getPackageName()));
    }

    /**
     * The one IP-change receiver (IpChangeRecieverAPI with its network callback from Android 7 on, else
     * IpChangeReciever), registered on the application for connectivity changes until unregisterReceiver.
     */
    public BroadcastReceiver ipChangeReciever(Activity activity) {
        if (ipChangeReciever == null) {
            // Chosen once; later calls return the same receiver even when a different activity is
            // passed.
            ipChangeReciever = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? new IpChangeRecieverAPI(activity) : new IpChangeReciever(activity);
        }
        if (!ipChangeRecieverRegistered) {
            // The flag is set first, so repeated calls register the receiver only once until
            // unregisterReceiver clears the flag.
            ipChangeRecieverRegistered = true;
            register(ipChangeReciever, ConnectivityManager.CONNECTIVITY_ACTION);
            if (ipChangeReciever instanceof IpChangeRecieverAPI) {
                ((IpChangeRecieverAPI) ipChangeReciever).registerIpAddress(activity);
            }
        }
        return ipChangeReciever;
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // The platform call throws IllegalArgumentException for a receiver that is not registered;
        // the set and the flag below then stay unchanged.
        super.unregisterReceiver(receiver);
        loadLobbyReceivers.remove(receiver);
        // Only the IP-change receiver clears its flag, so the next ipChangeReciever call registers
        // it again. For the API variant, an ipaddressAction intent carrying ipaddressUnreigster is
        // delivered through LocalBroadcastManager before this method returns.
        if (receiver == ipChangeReciever && ipChangeRecieverRegistered) {
            ipChangeRecieverRegistered = false;
            if (receiver instanceof IpChangeRecieverAPI) {
                LocalBroadcastManager.getInstance(this).sendBroadcastSync(new Intent(BwinConstants.ipaddressAction)
                        .putExtra(BwinConstants.ipaddressChange, BwinConstants.ipaddressUnreigster));
            }
        }
    }

    private void register(BroadcastReceiver receiver, String action) {
        // From Android 13 the receiver is registered as not exported, so other apps cannot send to
        // it. The app's own broadcasts set their package to match, and protected system broadcasts
        // such as the connectivity action still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter(action));
        }
    }

    public SiteCoreData getSiteCoreData() {
        return siteCoreData;
    }

    public void setSiteCoreData(SiteCoreData siteCoreData) {
        this.siteCoreData = siteCoreData;
    }

    public String getNvSessionId() {
        return nvSessionId;
    }

    public void setNvSessionId(String nvSessionId) {
        this.nvSessionId = nvSessionId;
    }

    public GpsLocationData getGpsLocationData() {
        return gpsLocationData;
    }

    public void setGpsLocationData(GpsLocationData gpsLocationData) {
        this.gpsLocationData = gpsLocationData;
    }

    public boolean isAppisInBackground() {
        return appInBackground;
    }

    public void setAppisInBackground(boolean appInBackground) {
        this.appInBackground = appInBackground;
    }

    public boolean isFromLogin() {
        return fromLogin;
    }

    public void setFromLogin(boolean fromLogin) {
        this.fromLogin = fromLogin;
    }

    public boolean isNetworkChanged() {
        return networkChanged;
    }

    public void setNetworkChanged(boolean networkChanged) {
        this.networkChanged = networkChanged;
    }

    public boolean isWebEngineInitialized() {
        return webEngineInitialized;
    }

    public void setWebEngineInitialized(boolean webEngineInitialized) {
        this.webEngineInitialized = webEngineInitialized;
    }

    public void setAppinitilized(boolean appInitialized) {
        this.appInitialized = appInitialized;
    }

    public void setDeviceIdSentToWeb(boolean deviceIdSentToWeb) {
        this.deviceIdSentToWeb = deviceIdSentToWeb;
    }

    /**
     * Null on a miss; a hit counts as a use and moves the key to the most recently used end.
     */
    public Bitmap getImageFromCache(String key) {
        return imageCache.get(key);
    }

    /**
     * LruCache throws NullPointerException for a null key or bitmap; putting an existing key
     * replaces its bitmap.
     */
    public void addImageToCache(String key, Bitmap bitmap) {
        imageCache.put(key, bitmap);
    }

    /**
     * Registers NevadaEventListener activities on the event bus while they exist, and marks the app as in the
     * background when no activity is started.
     */
    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Registered at creation and removed in onActivityDestroyed, so the activity stays on
            // the bus while it is stopped in the background.
            if (activity instanceof NevadaEventListener) {
                eventBus.register((NevadaEventListener) activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // When one activity opens another, the new one starts before the old one stops, so the
            // count goes 1, 2, 1 and never passes through 0 in between.
            startedActivities++;
            setAppisInBackground(false);
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
            // Only the stop that brings the count to 0 marks the app as in the background and,
            // when a geolocation manager has been set, asks it to remove its callbacks.
            if (startedActivities == 0) {
                setAppisInBackground(true);
                if (geoLocationManager != null) {
                    geoLocationManager.removeCallbacksinBackground(true);
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity instanceof NevadaEventListener) {
                eventBus.unregister((NevadaEventListener) activity);
            }
        }
    }

    /**
     * The brand's settings from the env file.
     */
    public static class BrandConfig {
        private String product;
        private String brandName;
        private boolean standAloneApp;
        private boolean geoComplyRequired;
        private boolean nativeLogin;
        private boolean popupDialogAfterLogoutRequired;

        public String getProduct() {
            return product;
        }

        public String getBrandName() {
            return brandName;
        }

        public boolean isStandAloneApp() {
            return standAloneApp;
        }

        public boolean isGeoComplyRequired() {
            return geoComplyRequired;
        }

        public boolean hasNativeLogin() {
            return nativeLogin;
        }

        public boolean isPopupDialogAfterLogoutRequired() {
            return popupDialogAfterLogoutRequired;
        }
    }

    /**
     * The logged-in user's balance and screen name as the web last reported them.
     */
    public static class UserData {
        /**
         * Volatile because AppHelper.updateUserBalance writes it from its own thread while other
         * threads read it.
         */
        private volatile Balance balance;
        private volatile String screenName;

        public Balance getBalance() {
            return balance;
        }

        public void setBalance(Balance balance) {
            this.balance = balance;
        }

        public String getScreenName() {
            return screenName;
        }

        public void setScreenName(String screenName) {
            this.screenName = screenName;
        }
    }
}
