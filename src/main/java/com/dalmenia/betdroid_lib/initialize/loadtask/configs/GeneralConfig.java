/*
 * Holds app-wide settings such as whether the app is enabled or in maintenance, version and API
 * floors, update URLs, contact addresses, theme colours and host lists, each behind a getter and
 * setter. Nearly all fields are volatile, so a single value written on one thread is visible to
 * readers on others, but related fields are not updated as one unit. Two members compute a result
 * rather than just returning a field. apiSupported compares the device API level with the stored
 * floor. isPlayStoreUpgradeReq takes its answer from AppConfig when
 * InitializeManager.isAppFromPlayMarket is true. The app starts enabled and every other flag
 * false.
 */
package com.dalmenia.betdroid_lib.initialize.loadtask.configs;

import android.os.Build;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.InitializeManager;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;

import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class GeneralConfig {
    /**
     * Starts true, unlike every other flag here, so the app counts as enabled until a
     * configuration turns it off.
     */
    private volatile boolean enableApp = true;
    private volatile boolean enableMaintenance;
    private volatile boolean enableShowLaterButton;
    private volatile boolean enableGeoCheckForReview;
    private volatile boolean enableDeepLinkDomains = false;
    private volatile boolean enableScreenCapture = false;
    /**
     * Raw stored value; isPlayStoreUpgradeReq ignores it when the Play Store check is true.
     */
    private volatile boolean isPlayStoreUpgradeReq = false;
    private volatile boolean enableVanillaCheck = false;
    private volatile boolean enableLocationPopUpBlocker;
    /**
     * With the default of 0, apiSupported returns true on any device until a real floor is set.
     */
    private volatile int lastSupportedApiLevel;
    private volatile int lastSupportedVersionCode;
    private volatile int latestVersionCode;
    private volatile String copyright;
    private volatile String customerServiceEmail;
    private volatile String operationsTeamEmail;
    /**
     * Maps, lists and sets here are kept by reference; each getter returns the same object its
     * setter received, so changes made by callers show up here.
     */
    private volatile Map<String, String> themeColors;
    private volatile URL updateUrl;
    private volatile URL newUpdateUrl;
    private volatile ArrayList<String> knownHosts;
    private volatile boolean isGeoPoolReq;
    private volatile Set<String> deepLinkUrlHosts;

    /**
     * Null until setUnifiedValidStates is called, so callers must allow for null.
     */
    private ArrayList<String> unifiedValidStates;

    public boolean isEnableScreenCapture() {
        return enableScreenCapture;
    }

    public void setEnableScreenCapture(boolean enableScreenCapture) {
        this.enableScreenCapture = enableScreenCapture;
    }

    public boolean isEnableDeepLinkDomains() {
        return enableDeepLinkDomains;
    }

    public void setEnableDeepLinkDomains(boolean enableDeepLinkDomains) {
        this.enableDeepLinkDomains = enableDeepLinkDomains;
    }

    /**
     * When isAppFromPlayMarket is true, the flag comes from AppConfig's Play Store configuration;
     * otherwise it comes from the field. Any exception during the check or lookup returns true, so
     * a failure counts as an upgrade being required.
     */
    public boolean isPlayStoreUpgradeReq() {
        try {
            InitializeManager.getInstance();
            if(InitializeManager.isAppFromPlayMarket(BetdroidApplication.instance())) {
                return AppConfig.instance().getPlayMarketConfig().isPlayStoreUpgradeReq();
            }else {
                return isPlayStoreUpgradeReq;
            }
        } catch (Exception ex) {
            return true;
        }
    }

    public void setPlayStoreUpgradeReq(boolean playStoreUpgradeReq) {
        isPlayStoreUpgradeReq = playStoreUpgradeReq;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public boolean isEnableApp() {
        return enableApp;
    }

    public void setEnableApp(boolean enableApp) {
        this.enableApp = enableApp;
    }

    public boolean isEnableMaintenance() {
        return enableMaintenance;
    }

    public void setEnableMaintenance(boolean enableMaintenance) {
        this.enableMaintenance = enableMaintenance;
    }

    public Map<String, String> getThemeColors() {
        return themeColors;
    }

    public void setThemeColors(Map<String, String> themeColors) {
        this.themeColors = themeColors;
    }

    public int getLastSupportedVersionCode() {
        return lastSupportedVersionCode;
    }

    public void setLastSupportedVersionCode(int lastSupportedVersionCode) {
        this.lastSupportedVersionCode = lastSupportedVersionCode;
    }

    /**
     * latestVersionCode and lastSupportedVersionCode are stored independently; nothing here
     * compares them with each other or with the running app's version.
     */
    public int getLatestVersionCode() {
        return latestVersionCode;
    }

    public void setLatestVersionCode(int latestVersionCode) {
        this.latestVersionCode = latestVersionCode;
    }

    public int getLastSupportedApiLevel() {
        return lastSupportedApiLevel;
    }

    public void setLastSupportedApiLevel(int lastSupportedApiLevel) {
        this.lastSupportedApiLevel = lastSupportedApiLevel;
    }

    public URL getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(URL updateUrl) {
        this.updateUrl = updateUrl;
    }

    /**
     * True when the device's SDK_INT is at least the stored floor. Example: with a floor of 21, an
     * API 19 device gives false and an API 21 or newer device gives true.
     */
    public boolean apiSupported() {
        return Build.VERSION.SDK_INT >= lastSupportedApiLevel;
    }

    public String getCustomerServiceEmail() {
        return customerServiceEmail;
    }

    public void setCustomerServiceEmail(String customerServiceEmail) {
        this.customerServiceEmail = customerServiceEmail;
    }

    public String getOperationsTeamEmail() {
        return operationsTeamEmail;
    }

    public void setOperationsTeamEmail(String operationsTeamEmail) {
        this.operationsTeamEmail = operationsTeamEmail;
    }

    public ArrayList<String> getKnownHosts() {
        return knownHosts;
    }

    public void setKnownHosts(ArrayList<String> knownHosts) {
        this.knownHosts = knownHosts;
    }

    public boolean isEnableVanillaCheck() {
        return enableVanillaCheck;
    }

    public void setEnableVanillaCheck(boolean enableVanillaCheck) {
        this.enableVanillaCheck = enableVanillaCheck;
    }

    public boolean isGeoPoolReq() {
        return isGeoPoolReq;
    }

    public void setGeoPoolReq(boolean geoPoolReq) {
        isGeoPoolReq = geoPoolReq;
    }

    public boolean isEnableGeoCheckForReview() {
        return enableGeoCheckForReview;
    }

    public void setEnableGeoCheckForReview(boolean enableGeoCheckForReview) {
        this.enableGeoCheckForReview = enableGeoCheckForReview;
    }

    public ArrayList<String> getUnifiedValidStates() {
        return unifiedValidStates;
    }

    public void setUnifiedValidStates(ArrayList<String> unifiedValidStates) {
        this.unifiedValidStates = unifiedValidStates;
    }

    public URL getNewUpdateUrl() {
        return newUpdateUrl;
    }

    public void setNewUpdateUrl(URL newUpdateUrl) {
        this.newUpdateUrl = newUpdateUrl;
    }

    public boolean isEnableLocationPopUpBlocker() {
        return enableLocationPopUpBlocker;
    }

    public void setEnableLocationPopUpBlocker(boolean enableLocationPopUpBlocker) {
        this.enableLocationPopUpBlocker = enableLocationPopUpBlocker;
    }

    public boolean isEnableShowLaterButton() {
        return enableShowLaterButton;
    }

    public void setEnableShowLaterButton(boolean enableShowLaterButton) {
        this.enableShowLaterButton = enableShowLaterButton;
    }

    public Set<String> getDeepLinkUrlHosts() {
        return deepLinkUrlHosts;
    }

    public void setDeepLinkUrlHosts(Set<String> deepLinkUrlHosts) {
        this.deepLinkUrlHosts = deepLinkUrlHosts;
    }
}
