/*
 * Gson fills this object by matching each public field's name against a top-level key of the
 * config answer. Parts with a fixed shape map onto typed config classes, while the rest stay raw
 * JsonObjects for their readers. mgmConfig is later handed to SingleInitConfig.update as JSON
 * text.
 */
package com.dalmenia.betdroid_lib.initialize.loadtask;

import com.dalmenia.betdroid_lib.brandconfig.AppConfig;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.FeaturesConfig;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.FeedbackConfig;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.GeneralConfig;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.SingleInitConfig;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The config server's answer, read by Gson: one field per config (null when the answer lacks it), the region the
 * server placed the request in, the POS API data per region (parsed by MgmParseConfig) and the stadium states.
 */
public class DynaconConfigInfo {
    /**
     * Gson sets GeoLocationData's private fields directly, and other code reads them only through
     * the getters.
     */
    public GeoLocationData geoLocationData;
    public AppConfig.TrackerConfig trackerConfig;
    public JsonObject cashierConfig;
    public FeaturesConfig featuresConfig;
    public FeedbackConfig feedbackConfig;
    public GeneralConfig generalConfig;
    public JsonObject siblingsConfig;
    public JsonObject noGeoblockConfig;
    public JsonObject noMobileSiteButtonConfig;
    public AppConfig.PortalConfig portalConfig;
    public JsonObject servicesConfig;
    public JsonObject siteCoreConfig;
    public AppConfig.SliderGameConfig sliderGameConfig;
    public AppConfig.SensitivePageConfig sensitivePageConfig;
    /**
     * Uses the same type as sensitivePageConfig but is read from its own key.
     */
    public AppConfig.SensitivePageConfig sensitiveSlideGameConfig;
    public JsonObject forceHeaderConfig;
    public AppConfig.PlayMarketConfig playMarketConfig;
    public JsonObject customChromeTabsConfig;
    public AppConfig.BetSlipConfig betSlipConfig;
    public JsonObject mgmConfig;
    /**
     * Maps a state code to its Nevada service settings. When it is present,
     * SingleInitConfig.update adopts this map as its whole stadium table.
     */
    public Map<String, SingleInitConfig.StadiumStateConfig> stadiumStateConfig;

    public static class GeoLocationData {
        private String countryCode;
        private String stateCode;
        /**
         * Reads false when the answer lacks the key, because Gson leaves primitives at their
         * default.
         */
        private boolean regionAllowed;

        public String getCountryCode() {
            return countryCode;
        }

        public String getStateCode() {
            return stateCode;
        }

        public boolean isRegionAllowed() {
            return regionAllowed;
        }
    }
}
