package com.dalmenia.betdroid_lib;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.data.UpdateDataListener;
import com.dalmenia.betdroid_lib.environments.EnvironmentManager;
import com.dalmenia.betdroid_lib.eventbus.NevadaEvent;
import com.dalmenia.betdroid_lib.initialize.loadtask.DynaconConfigInfo;
import com.dalmenia.betdroid_lib.initialize.loadtask.DynaconConfigLoadTask;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.SingleInitConfig;
import com.dalmenia.betdroid_lib.pos.PosManager;
import com.dalmenia.betdroid_lib.pos.SiteCoreData;
import com.dalmenia.betdroid_lib.ui.activity.CountryChangeAlertActivity;

/**
 * Start of initialisation, at app start and again after a state switch: loads the configs from the config server
 * for the current state (three tries, a second apart), checks the region, stores the state the server placed the
 * device in when none is chosen, then sends "is_valid_State" for a valid state (or the lobby reload after a state
 * switch) and loads the site-core texts for the site-core listeners.
 */
public class InitializeManager {
    private static final String TAG = "InitializeManager";
    public static final int REGION_NOT_ALLOWED = 2;
    public static final int APP_NOT_ALLOWED_IN_COUNTRY = 4;
    private static final int LOAD_ATTEMPTS = 3;
    private static InitializeManager instance;

    private volatile DynaconConfigInfo.GeoLocationData region;

    public static synchronized InitializeManager getInstance() {
        if (instance == null) {
            instance = new InitializeManager();
        }
        return instance;
    }

    public void onCreateApplication(Application application) {
        EnvironmentManager.getCurrentConfig(application);
        new Thread(new Runnable() {
            @Override
            public void run() {
                DynaconConfigInfo loaded = fetchDynaconConfig();
                for (int attempt = 1; loaded == null && attempt < LOAD_ATTEMPTS; attempt++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    loaded = fetchDynaconConfig();
                }
                final DynaconConfigInfo info = loaded;
                BetdroidApplication.instance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onConfigLoaded(info);
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Blocking: run on a worker thread. Null when the config server cannot be reached.
     */
    public DynaconConfigInfo fetchDynaconConfig() {
        DynaconConfigLoadTask task = new DynaconConfigLoadTask(false);
        task.doUpdate();
        return task.getInfo();
    }

    private void onConfigLoaded(DynaconConfigInfo info) {
        BetdroidApplication app = BetdroidApplication.instance();
        if (info == null) {
            Log.e(TAG, "initialisation stopped: no config");
            return;
        }
        AppConfig.instance().updateConfigs(info);
        SingleInitConfig.instance().update(info);
        updateRegion(info.geoLocationData);
        if (!AppConfig.instance().getGeneralConfig().isEnableApp() || getDialogAccordingToRegionCheck() != 0) {
            Log.i(TAG, "app not allowed in the region");
            app.setValidState(false);
            Intent intent = new Intent(app, CountryChangeAlertActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("error_message", R.string.error_region_not_allowed);
            intent.putExtra("error_button_text", R.string.site_re_direction_text);
            app.startActivity(intent);
            return;
        }
        // In step with registerIsValidState, so a receiver registered meanwhile gets the broadcast once.
        synchronized (app) {
            app.setValidState(SingleInitConfig.instance().isValidState());
            Log.i(TAG, "state " + Prefs.getLastStateCode(app) + " valid: " + app.isValidSate());
            if (app.isValidSate()) {
                app.sendBroadcast(new Intent(BwinConstants.IS_VALID_STATE).setPackage(app.getPackageName()));
            }
        }
        if (!SingleInitConfig.instance().checkCurrentStateIsStadium(app)) {
            if (app.isStateSwitch) {
                app.notifyStateSwitch();
            }
            loadSiteCoreData();
        } else if (!app.isStateSwitch) {
            // A start in a stadium state: the home screen runs the Nevada service's start-up.
            app.getEventBus().post(new NevadaEvent(NevadaEvent.EventType.NEVADA_INIT));
        }
    }

    private void loadSiteCoreData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SiteCoreData data = PosManager.instance().getSiteCoreData();
                if (data == null) {
                    return;
                }
                BetdroidApplication.instance().setSiteCoreData(data);
                BetdroidApplication.instance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        for (UpdateDataListener<SiteCoreData> listener : BetdroidApplication.instance().siteCoreListeners) {
                            listener.onDataReceived(data);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * A listener added after the texts arrived gets them right after the current main-thread work.
     */
    public void addSiteCoreListener(final UpdateDataListener<SiteCoreData> listener) {
        if (!BetdroidApplication.instance().siteCoreListeners.contains(listener)) {
            BetdroidApplication.instance().siteCoreListeners.add(listener);
        }
        final SiteCoreData data = BetdroidApplication.instance().getSiteCoreData();
        if (data != null) {
            BetdroidApplication.instance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onDataReceived(data);
                }
            });
        }
    }

    /**
     * Keeps the region the config server placed the device in; it becomes the state when none is stored.
     */
    public void updateRegion(DynaconConfigInfo.GeoLocationData geoLocationData) {
        if (geoLocationData == null) {
            return;
        }
        region = geoLocationData;
        Context context = BetdroidApplication.instance();
        String state = Prefs.getLastStateCode(context);
        if ((TextUtils.isEmpty(state) || BwinConstants.STATE_NA.equalsIgnoreCase(state))
                && !TextUtils.isEmpty(geoLocationData.getStateCode())) {
            Prefs.setLastStateCode(context, geoLocationData.getStateCode());
        }
    }

    public static boolean isAppFromPlayMarket(Context context) {
        try {
            return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAppFromPlayMarketAndCountryNotAllowed() {
        DynaconConfigInfo.GeoLocationData region = getInstance().region;
        return region != null && isAppFromPlayMarket(BetdroidApplication.instance())
                && !AppHelper.containsCaseInsensitive(region.getCountryCode(), AppConfig.instance().getPlayMarketConfig().getAllowedCountries());
    }

    /**
     * 2 when the region is not allowed, 4 when a Play Market install is not allowed in the country, else 0.
     */
    public static int getDialogAccordingToRegionCheck() {
        DynaconConfigInfo.GeoLocationData region = getInstance().region;
        if (region != null && !region.isRegionAllowed()) {
            return REGION_NOT_ALLOWED;
        }
        if (isAppFromPlayMarketAndCountryNotAllowed()) {
            return APP_NOT_ALLOWED_IN_COUNTRY;
        }
        return 0;
    }
}
