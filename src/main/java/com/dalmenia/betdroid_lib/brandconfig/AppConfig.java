/*
 * Holds the app's remote configuration in one process-wide object. updateConfigs takes a
 * DynaconConfigInfo and passes each section to its setter, and the rest of the app reads sections
 * through the getters. Typed sections are replaced as whole objects, while the others are kept as
 * raw JsonObject. The two POS API getters read the env file through EnvironmentConfigManager on
 * each call instead of the server config. Nested classes describe the typed sections, with their
 * lists and nested objects preset so a default section can be walked without null checks.
 */
package com.dalmenia.betdroid_lib.brandconfig;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.environments.config.EnvironmentConfigManager;
import com.dalmenia.betdroid_lib.initialize.loadtask.DynaconConfigInfo;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.FeaturesConfig;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.FeedbackConfig;
import com.dalmenia.betdroid_lib.initialize.loadtask.configs.GeneralConfig;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The configs loaded from the config server. Until the first load every config is an empty default, so readers
 * never see null; a null given to a setter keeps the config held. Configs nothing reads stay raw JSON.
 */
public class AppConfig {
    /**
     * Built eagerly when the class loads, so instance() never returns null and needs no locking.
     */
    private static final AppConfig INSTANCE = new AppConfig();

    /**
     * Each section field is volatile, so a reader on another thread sees the newest reference a
     * setter stored. updateConfigs replaces sections one after another, so a caller that reads two
     * sections during an update may get one old and one new.
     */
    private volatile FeaturesConfig featuresConfig = new FeaturesConfig();
    private volatile GeneralConfig generalConfig = new GeneralConfig();
    private volatile FeedbackConfig feedbackConfig = new FeedbackConfig();
    private volatile TrackerConfig trackerConfig = new TrackerConfig();
    private volatile BetSlipConfig betSlipConfig = new BetSlipConfig();
    private volatile PlayMarketConfig playMarketConfig = new PlayMarketConfig();
    private volatile PortalConfig portalConfig = new PortalConfig();
    private volatile SliderGameConfig sliderGameConfig = new SliderGameConfig();
    private volatile SensitivePageConfig sensitivePageConfig = new SensitivePageConfig();
    /**
     * Same type as sensitivePageConfig but a separate instance, filled from the info field
     * sensitiveSlideGameConfig.
     */
    private volatile SensitivePageConfig sensitiveSliderGameConfig = new SensitivePageConfig();
    /**
     * Unlike the typed sections, these start null, and their setters store whatever they are
     * given. A load without one of these sections therefore clears it to null.
     */
    private volatile JsonObject cashierConfig;
    private volatile JsonObject siblingsConfig;
    private volatile JsonObject noGeoblockConfig;
    private volatile JsonObject noMobileSiteButtonConfig;
    private volatile JsonObject servicesConfig;
    private volatile JsonObject siteCoreConfig;
    private volatile JsonObject forceHeaderConfig;
    private volatile JsonObject customChromeTabsConfig;

    public static AppConfig instance() {
        return INSTANCE;
    }

    /**
     * A null info leaves every section as it was. Each section is set on its own, so a partly
     * filled info updates only the typed sections it carries, while every raw JSON section is
     * overwritten even with null.
     */
    public void updateConfigs(DynaconConfigInfo info) {
        if (info == null) {
            return;
        }
        setTrackerConfig(info.trackerConfig);
        setCashierConfig(info.cashierConfig);
        setFeaturesConfig(info.featuresConfig);
        setFeedbackConfig(info.feedbackConfig);
        setGeneralConfig(info.generalConfig);
        setSiblingsConfig(info.siblingsConfig);
        setNoGeoblockConfig(info.noGeoblockConfig);
        setNoMobileSiteButtonConfig(info.noMobileSiteButtonConfig);
        setPortalConfig(info.portalConfig);
        setServicesConfig(info.servicesConfig);
        setSiteCoreConfig(info.siteCoreConfig);
        setSliderGameConfig(info.sliderGameConfig);
        setSensitivePageConfig(info.sensitivePageConfig);
        setSensitiveSliderGameConfig(info.sensitiveSlideGameConfig);
        setForceHeaderConfig(info.forceHeaderConfig);
        setPlayMarketConfig(info.playMarketConfig);
        setCustomChromeTabsConfig(info.customChromeTabsConfig);
        // BetSlipConfig has no setter, so its keep-on-null rule is written inline here.
        if (info.betSlipConfig != null) {
            betSlipConfig = info.betSlipConfig;
        }
    }

    /**
     * Reads the env file rather than the server config. The first such read anywhere parses the
     * asset on the calling thread and fails with IllegalStateException if the asset cannot be
     * opened.
     */
    public String getPosApiUrl() {
        return EnvironmentConfigManager.getCurrentEnvironmentConfig(BetdroidApplication.instance()).getPosApiUrl();
    }

    /**
     * Follows the same env-file path as getPosApiUrl, returning posApiAccessId of the current
     * environment.
     */
    public String getPosApiAccessId() {
        return EnvironmentConfigManager.getCurrentEnvironmentConfig(BetdroidApplication.instance()).getPosApiAccessId();
    }

    /**
     * Returns the held instance itself, not a copy, so callers share the same object until the
     * next non-null set.
     */
    public FeaturesConfig getFeaturesConfig() {
        return featuresConfig;
    }

    public void setFeaturesConfig(FeaturesConfig featuresConfig) {
        if (featuresConfig != null) this.featuresConfig = featuresConfig;
    }

    public GeneralConfig getGeneralConfig() {
        return generalConfig;
    }

    public void setGeneralConfig(GeneralConfig generalConfig) {
        if (generalConfig != null) this.generalConfig = generalConfig;
    }

    public FeedbackConfig getFeedbackConfig() {
        return feedbackConfig;
    }

    public void setFeedbackConfig(FeedbackConfig feedbackConfig) {
        if (feedbackConfig != null) this.feedbackConfig = feedbackConfig;
    }

    public TrackerConfig getTrackerConfig() {
        return trackerConfig;
    }

    public void setTrackerConfig(TrackerConfig trackerConfig) {
        if (trackerConfig != null) this.trackerConfig = trackerConfig;
    }

    /**
     * Its defaultCurrency stays null until a load carries a bet-slip section.
     */
    public BetSlipConfig getBetSlipConfig() {
        return betSlipConfig;
    }

    public PlayMarketConfig getPlayMarketConfig() {
        return playMarketConfig;
    }

    public void setPlayMarketConfig(PlayMarketConfig playMarketConfig) {
        if (playMarketConfig != null) this.playMarketConfig = playMarketConfig;
    }

    public PortalConfig getPortalConfig() {
        return portalConfig;
    }

    public void setPortalConfig(PortalConfig portalConfig) {
        if (portalConfig != null) this.portalConfig = portalConfig;
    }

    public SliderGameConfig getSliderGameConfig() {
        return sliderGameConfig;
    }

    public void setSliderGameConfig(SliderGameConfig sliderGameConfig) {
        if (sliderGameConfig != null) this.sliderGameConfig = sliderGameConfig;
    }

    public SensitivePageConfig getSensitivePageConfig() {
        return sensitivePageConfig;
    }

    public void setSensitivePageConfig(SensitivePageConfig sensitivePageConfig) {
        if (sensitivePageConfig != null) this.sensitivePageConfig = sensitivePageConfig;
    }

    public SensitivePageConfig getSensitiveSliderGameConfig() {
        return sensitiveSliderGameConfig;
    }

    public void setSensitiveSliderGameConfig(SensitivePageConfig sensitiveSliderGameConfig) {
        if (sensitiveSliderGameConfig != null) this.sensitiveSliderGameConfig = sensitiveSliderGameConfig;
    }

    public void setCashierConfig(JsonObject cashierConfig) {
        this.cashierConfig = cashierConfig;
    }

    public void setSiblingsConfig(JsonObject siblingsConfig) {
        this.siblingsConfig = siblingsConfig;
    }

    public void setNoGeoblockConfig(JsonObject noGeoblockConfig) {
        this.noGeoblockConfig = noGeoblockConfig;
    }

    public void setNoMobileSiteButtonConfig(JsonObject noMobileSiteButtonConfig) {
        this.noMobileSiteButtonConfig = noMobileSiteButtonConfig;
    }

    public void setServicesConfig(JsonObject servicesConfig) {
        this.servicesConfig = servicesConfig;
    }

    public void setSiteCoreConfig(JsonObject siteCoreConfig) {
        this.siteCoreConfig = siteCoreConfig;
    }

    public void setForceHeaderConfig(JsonObject forceHeaderConfig) {
        this.forceHeaderConfig = forceHeaderConfig;
    }

    public void setCustomChromeTabsConfig(JsonObject customChromeTabsConfig) {
        this.customChromeTabsConfig = customChromeTabsConfig;
    }

    /**
     * The default instance has device-id tracking off and a non-null logger chain.
     * getTrackerConfig().getAppLoggerConfig().getKibanaConfig() therefore works before any load,
     * giving a null url and enabled false.
     */
    public static class TrackerConfig {
        private boolean enableDeviceIdTrackingToGtm;
        private AppLoggerConfig appLoggerConfig = new AppLoggerConfig();

        public boolean isEnableDeviceIdTrackingToGtm() {
            return enableDeviceIdTrackingToGtm;
        }

        public AppLoggerConfig getAppLoggerConfig() {
            return appLoggerConfig;
        }
    }

    public static class AppLoggerConfig {
        private KibanaConfig kibanaConfig = new KibanaConfig();

        public KibanaConfig getKibanaConfig() {
            return kibanaConfig;
        }
    }

    public static class KibanaConfig {
        private String url;
        private boolean enabled;

        public String getUrl() {
            return url;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class BetSlipConfig {
        private String defaultCurrency;

        public String getDefaultCurrency() {
            return defaultCurrency;
        }
    }

    /**
     * All three flags are false and the country list is empty until a loaded section replaces this
     * instance.
     */
    public static class PlayMarketConfig {
        private boolean geoPoolReq;
        private boolean newEnableUpgradePSUI;
        private boolean playStoreUpgradeReq;
        private ArrayList<String> allowedCountries = new ArrayList<>();

        public boolean isGeoPoolReq() {
            return geoPoolReq;
        }

        public boolean isNewEnableUpgradePSUI() {
            return newEnableUpgradePSUI;
        }

        public boolean isPlayStoreUpgradeReq() {
            return playStoreUpgradeReq;
        }

        /**
         * Returns the list itself, so a caller that changes it changes it for every reader of this
         * section.
         */
        public ArrayList<String> getAllowedCountries() {
            return allowedCountries;
        }
    }

    public static class PortalConfig {
        /**
         * Null by default. AppUrls falls back to the env file's lobby URL when this is null or
         * empty.
         */
        private String wrapperBaseUrl;
        private ArrayList<String> genericUrlHosts = new ArrayList<>();

        public String getWrapperBaseUrl() {
            return wrapperBaseUrl;
        }

        public ArrayList<String> getGenericUrlHosts() {
            return genericUrlHosts;
        }
    }

    /**
     * enabled is false in the default instance.
     */
    public static class SliderGameConfig {
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * Used by two AppConfig sections; the default list is empty rather than null.
     */
    public static class SensitivePageConfig {
        private ArrayList<String> fullUrls = new ArrayList<>();

        public ArrayList<String> getFullUrls() {
            return fullUrls;
        }
    }
}
