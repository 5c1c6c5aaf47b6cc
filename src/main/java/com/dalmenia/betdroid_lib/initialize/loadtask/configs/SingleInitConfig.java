/*
 * Process-wide holder of the multi-state app's state. update copies the stadium table and the POS
 * region data out of a loaded DynaconConfigInfo. The query methods then resolve the last state
 * code in Prefs against that data, upper-casing the code with Locale.US before each lookup. Until
 * update has received a stadium table, that table is empty, so every stadium check answers false.
 * The object also keeps answers from the Nevada mobile service, such as the locator answer, app
 * init and config settings, which other code sets and reads later.
 */
package com.dalmenia.betdroid_lib.initialize.loadtask.configs;

import android.content.Context;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.initialize.loadtask.DynaconConfigInfo;
import com.dalmenia.betdroid_lib.nativeNetwork.model.ConfigSettings;
import com.dalmenia.betdroid_lib.nativeNetwork.model.GetDepositWithDrawInfo;
import com.dalmenia.betdroid_lib.nativeNetwork.response.AppAuthResponse;
import com.dalmenia.betdroid_lib.nativeNetwork.response.AppInitResponse;
import com.dalmenia.betdroid_lib.nativeNetwork.response.LocatorApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * State of the multi-state ("single") app: which states are valid, which are stadium (Nevada) states with their
 * service settings, the POS API data of each region, and what the Nevada service answered. instance() and
 * getInstance() give the same object. The state is the last state code in Prefs.
 */
public class SingleInitConfig {
    private static final String TAG = "SingleInitConfig";
    private static SingleInitConfig instance;
    public static String LANDING_URL = "";

    /**
     * The field is volatile, so a table swapped in by update on a loading thread is visible to
     * readers on other threads. update replaces the reference and does not edit the map.
     */
    private volatile Map<String, StadiumStateConfig> stadiumStates = new HashMap<>();
    /**
     * The same parser object receives each new mgm config.
     */
    private final MgmParseConfig mgmParseConfig = new MgmParseConfig();
    private LocatorApiResponse locatorApiResponse;
    private AppInitResponse appInitResponse;
    private AppAuthResponse appAuthResponse;
    private GetDepositWithDrawInfo depositInfo;
    /**
     * Starts as an empty ConfigSettings rather than null, so readers have an object before
     * NetWorkService.getConfig stores the server's settings.
     */
    private ConfigSettings configSettings = new ConfigSettings();
    private Object playerLoginResponse;

    /**
     * synchronized, so two threads that ask at the same time cannot create two objects.
     */
    public static synchronized SingleInitConfig instance() {
        if (instance == null) {
            instance = new SingleInitConfig();
        }
        return instance;
    }

    public static SingleInitConfig getInstance() {
        return instance();
    }

    /**
     * Only the parts present in info replace what is held, so an answer without either key keeps
     * the earlier stadium table or POS data. The mgm JsonObject is passed as its JSON text,
     * together with a new empty map.
     */
    public void update(DynaconConfigInfo info) {
        if (info.stadiumStateConfig != null) {
            stadiumStates = info.stadiumStateConfig;
        }
        if (info.mgmConfig != null) {
            mgmParseConfig.setSportsMgmConfigData(info.mgmConfig.toString(), new HashMap<String, MgmDataConfig>());
        }
    }

    public boolean checkCurrentStateIsStadium(Context context) {
        return checkCurrentStateIsStadium(Prefs.getLastStateCode(context));
    }

    public boolean checkCurrentStateIsStadium(String stateCode) {
        // The code is upper-cased before lookup, so a stored "ab" finds a key "AB". A null code is
        // never a stadium state.
        return stateCode != null && stadiumStates.containsKey(stateCode.toUpperCase(Locale.US));
    }

    /**
     * True when the current state is a stadium state or one of the general config's unified valid states.
     */
    public boolean isValidState() {
        String state = Prefs.getLastStateCode(BetdroidApplication.instance());
        // Stadium states count as valid before the general config's list is consulted. A null
        // state or a null list gives false, and list entries are compared ignoring case.
        if (checkCurrentStateIsStadium(state)) {
            return true;
        }
        ArrayList<String> validStates = AppConfig.instance().getGeneralConfig().getUnifiedValidStates();
        if (state != null && validStates != null) {
            for (String validState : validStates) {
                if (validState.equalsIgnoreCase(state)) {
                    return true;
                }
            }
        }
        return false;
    }

    public StadiumStateConfig getFinalStadiumStateConfig() {
        String state = Prefs.getLastStateCode(BetdroidApplication.instance());
        // Null when no state is stored or the state has no stadium entry.
        // NetWorkService.initLocatorApi reads getEnv from this result.
        return state == null ? null : stadiumStates.get(state.toUpperCase(Locale.US));
    }

    /**
     * The POS API account URL and access id of the current state's region (an empty one when unknown).
     */
    public MgmDataConfig getFinalDataTobeLoaded() {
        String state = Prefs.getLastStateCode(BetdroidApplication.instance());
        Map<String, MgmDataConfig> regions = mgmParseConfig.getMapMGMData();
        // For example, the state "ab" looks up "AB". With no stored state, no parsed regions or no
        // entry for the state, the method falls back to getMgmDataConfig.
        MgmDataConfig data = state == null || regions == null ? null : regions.get(state.toUpperCase(Locale.US));
        return data != null ? data : mgmParseConfig.getMgmDataConfig();
    }

    public ConfigSettings getConfigSettings() {
        return configSettings;
    }

    public void setConfigSettings(ConfigSettings configSettings) {
        this.configSettings = configSettings;
    }

    public LocatorApiResponse getLocatorApiResponse() {
        return locatorApiResponse;
    }

    public void setLocatorApiResponse(LocatorApiResponse locatorApiResponse) {
        this.locatorApiResponse = locatorApiResponse;
    }

    public AppInitResponse getAppInitResponse() {
        return appInitResponse;
    }

    public void setAppInitResponse(AppInitResponse appInitResponse) {
        this.appInitResponse = appInitResponse;
    }

    public void setAppAuthResponse(AppAuthResponse appAuthResponse) {
        this.appAuthResponse = appAuthResponse;
    }

    public GetDepositWithDrawInfo getDepositInfo() {
        return depositInfo;
    }

    public void setDepositInfo(GetDepositWithDrawInfo depositInfo) {
        this.depositInfo = depositInfo;
    }

    public Object getPlayerLoginResponse() {
        return playerLoginResponse;
    }

    public void setPlayerLoginResponse(Object playerLoginResponse) {
        this.playerLoginResponse = playerLoginResponse;
    }

    /**
     * The Nevada service settings of one stadium state.
     */
    public static class StadiumStateConfig {
        /**
         * Sent as the locator's Environment query parameter by NetWorkService.initLocatorApi.
         */
        private String env;
        private String version;

        public String getEnv() {
            return env;
        }

        public String getVersion() {
            return version;
        }
    }
}
