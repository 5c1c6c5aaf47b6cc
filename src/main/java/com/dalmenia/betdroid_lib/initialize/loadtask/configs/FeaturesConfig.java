/*
 * Holds the feature switches, timeouts and small settings that the rest of the library reads at
 * runtime, each in its own volatile field with a getter and setter. Because the fields are
 * volatile, a value written on one thread is seen by later reads on any other thread. Nothing ties
 * fields together, so a reader can see some values from a new configuration next to older ones.
 * Most setters only store their argument. setEnableLiveAlerts also passes the value to Prefs,
 * getCnsSubLabel1 turns null into an empty string, and isNewEnableUpgradePSUI can take its answer
 * from AppConfig instead of the stored field. Until a setter runs, flags read false, numbers 0 and
 * references null.
 */
package com.dalmenia.betdroid_lib.initialize.loadtask.configs;

import android.text.TextUtils;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.InitializeManager;
import com.dalmenia.betdroid_lib.Prefs;
import com.dalmenia.betdroid_lib.brandconfig.AppConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public class FeaturesConfig {
    private volatile boolean enableCoupons;
    private volatile boolean enableDepositCTA;
    private volatile boolean enableDOBLogin;
    private volatile boolean enableFreeBets;
    private volatile boolean enableFreeSpins;
    private volatile boolean enableFTDRedirect;
    private volatile boolean enableLexisNexisSDK;
    private volatile boolean enableLiveAlerts;
    private volatile boolean enableMaxStake;
    private volatile boolean enableMoreAppsLink;
    private volatile boolean enableMultiSingle;
    private volatile boolean enableMyBonuses;
    private volatile boolean enableMyPromotions;
    private volatile boolean enableProtector;
    private volatile boolean enableTeasers;
    private volatile boolean enableTimeInfo;
    private volatile boolean enableTouchID;
    private volatile boolean enableUserIDEmailLogin;
    private volatile boolean enableAutoLogin;
    private volatile boolean enableMigration;
    private volatile boolean displayLoginDuration;
    private volatile boolean enableNewKeepMeLoggedIn;
    private volatile boolean enableSingleAccount;
    private volatile boolean ignoreKillCommand;



    private volatile boolean enableBeacons;
    private volatile boolean enableTouchIdPopUp;

    /**
     * Timeout values are stored exactly as given, with no check for zero or negative numbers and
     * no unit conversion, so callers must agree on the unit among themselves.
     */
    private volatile int idleTimeout;
    /**
     * Nothing here checks that this warning lead time is smaller than idleTimeout, so a setting of
     * idleTimeout 60 with warnBefore 90 is accepted as is.
     */
    private volatile int idleTimeoutWarnBefore;
    private volatile int autoClearCredentialsTimeout;
    private volatile int sessionTimeout;
    /**
     * Read and written only through getNoThanksFastLoginDays and setNoThanksFastLoginDays, whose
     * names differ from the field's.
     */
    private volatile int noThanksFLDays;

    /**
     * Null until setCustomUserAgentConfig is called, so callers of the getter must allow for null.
     */
    private volatile CustomUserAgentConfig customUserAgentConfig;

    private volatile boolean onlyEmailLoginAllowed;
    private volatile boolean enableBiometricAlert;
    private volatile boolean enableSSLcertificate;

    private volatile String frontEndId;
    private volatile int countTeasers;
    /**
     * Volatile covers only the reference: setFavorites swaps in a list that other threads then
     * see, but changes made to the list's contents through getFavorites get no such visibility
     * guarantee.
     */
    private volatile ArrayList<String> favorites = new ArrayList<>();
    /**
     * Starts at 0, so getMigrationDate returns 0 until setMigrationDate runs; the AtomicLong
     * object is never replaced, only its value changes.
     */
    private volatile AtomicLong migrationDate = new AtomicLong(0);
    /**
     * Null until set; the getter hands back the same Date object it was given, so changing that
     * object changes the stored value.
     */
    private volatile Date verifyMyAccountRegistrationDate;
    /**
     * May hold null or an empty string; getCnsSubLabel1 maps both to an empty string.
     */
    private volatile String cnsSubLabel1;

    //hyper local GEO
    private volatile int locationGpsPoolTime;
    private volatile int locationPollingUpdateInterval;
    private volatile int ipchangeupdateInterval;

    /**
     * Only returned by isNewEnableUpgradePSUI when InitializeManager.isAppFromPlayMarket reports
     * false; otherwise the getter ignores this field.
     */
    private volatile boolean newEnableUpgradePSUI;

    public boolean isEnableSSLcertificate() {
        return enableSSLcertificate;
    }

    public void setEnableSSLcertificate(boolean enableSSLcertificate) {
        this.enableSSLcertificate = enableSSLcertificate;
    }

    public boolean isEnableBeacons() {
        return enableBeacons;
    }

    public void setEnableBeacons(boolean enableBeacons) {
        this.enableBeacons = enableBeacons;
    }

    public String getFrontEndId() {
        return frontEndId;
    }

    public void setFrontEndId(String frontEndId) {
        this.frontEndId = frontEndId;
    }

    public boolean isEnableTouchIdPopUp() {
        return enableTouchIdPopUp;
    }

    public void setEnableTouchIdPopUp(boolean enableTouchIdPopUp) {
        this.enableTouchIdPopUp = enableTouchIdPopUp;
    }

    public int getCountTeasers() {
        return countTeasers;
    }

    public void setCountTeasers(int countTeasers) {
        this.countTeasers = countTeasers;
    }

    public void setNoThanksFastLoginDays(int noThanksFLDays) {
        this.noThanksFLDays = noThanksFLDays;
    }

    public int getNoThanksFastLoginDays() {
        return noThanksFLDays;
    }

    public boolean isEnableAutoLogin() {
        return enableAutoLogin;
    }

    public void setEnableAutoLogin(boolean enableAutoLogin) {
        this.enableAutoLogin = enableAutoLogin;
    }

    public boolean isEnableLexisNexisSDK() {
        return enableLexisNexisSDK;
    }

    public void setEnableLexisNexisSDK(boolean enableLexisNexisSDK) {
        this.enableLexisNexisSDK = enableLexisNexisSDK;
    }

    public boolean isEnableCoupons() {
        return enableCoupons;
    }

    public void setEnableCoupons(boolean enableCoupons) {
        this.enableCoupons = enableCoupons;
    }

    public boolean isEnableDepositCTA() {
        return enableDepositCTA;
    }

    public void setEnableDepositCTA(boolean enableDepositCTA) {
        this.enableDepositCTA = enableDepositCTA;
    }

    public boolean isEnableDOBLogin() {
        return enableDOBLogin;
    }

    public void setEnableDOBLogin(boolean enableDOBLogin) {
        this.enableDOBLogin = enableDOBLogin;
    }

    public boolean isEnableFreeBets() {
        return enableFreeBets;
    }

    public void setEnableFreeBets(boolean enableFreeBets) {
        this.enableFreeBets = enableFreeBets;
    }

    public boolean isEnableFTDRedirect() {
        return enableFTDRedirect;
    }

    public void setEnableFTDRedirect(boolean enableFTDRedirect) {
        this.enableFTDRedirect = enableFTDRedirect;
    }

    public boolean isEnableLiveAlerts() {
        return enableLiveAlerts;
    }

    public void setEnableLiveAlerts(boolean enableLiveAlerts) {
        this.enableLiveAlerts = enableLiveAlerts;
        // Forwards the same value to Prefs after storing it here; the field and Prefs stay in step
        // only when changes go through this setter.
        Prefs.setLiveAlertEnabled(enableLiveAlerts);
    }

    public boolean isEnableMaxStake() {
        return enableMaxStake;
    }

    public void setEnableMaxStake(boolean enableMaxStake) {
        this.enableMaxStake = enableMaxStake;
    }

    public boolean isEnableMoreAppsLink() {
        return enableMoreAppsLink;
    }

    public void setEnableMoreAppsLink(boolean enableMoreAppsLink) {
        this.enableMoreAppsLink = enableMoreAppsLink;
    }

    public boolean isEnableMultiSingle() {
        return enableMultiSingle;
    }

    public void setEnableMultiSingle(boolean enableMultiSingle) {
        this.enableMultiSingle = enableMultiSingle;
    }

    public boolean isEnableMyBonuses() {
        return enableMyBonuses;
    }

    public void setEnableMyBonuses(boolean enableMyBonuses) {
        this.enableMyBonuses = enableMyBonuses;
    }

    public boolean isEnableMyPromotions() {
        return enableMyPromotions;
    }

    public void setEnableMyPromotions(boolean enableMyPromotions) {
        this.enableMyPromotions = enableMyPromotions;
    }

    public boolean isEnableProtector() {
        return enableProtector;
    }

    public void setEnableProtector(boolean enableProtector) {
        this.enableProtector = enableProtector;
    }

    public boolean isEnableTeasers() {
        return enableTeasers;
    }

    public void setEnableTeasers(boolean enableTeasers) {
        this.enableTeasers = enableTeasers;
    }

    public boolean isEnableTimeInfo() {
        return enableTimeInfo;
    }

    public void setEnableTimeInfo(boolean enableTimeInfo) {
        this.enableTimeInfo = enableTimeInfo;
    }

    public boolean isEnableTouchID() {
        return enableTouchID;
    }

    public void setEnableTouchID(boolean enableTouchID) {
        this.enableTouchID = enableTouchID;
    }

    public boolean isEnableUserIDEmailLogin() {
        return enableUserIDEmailLogin;
    }

    public void setEnableUserIDEmailLogin(boolean enableUserIDEmailLogin) {
        this.enableUserIDEmailLogin = enableUserIDEmailLogin;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes items changes
     * the favourites held here.
     */
    public ArrayList<String> getFavorites() {
        return favorites;
    }

    /**
     * Keeps the given reference as is; passing null makes getFavorites return null.
     */
    public void setFavorites(ArrayList<String> data) {
        favorites = data;
    }

    public long getMigrationDate() {
        return migrationDate.get();
    }

    public void setMigrationDate(long date) {
        migrationDate.set(date);
    }

    public boolean isEnableFreeSpins() {
        return enableFreeSpins;
    }

    public void setEnableFreeSpins(boolean enableFreeSpins) {
        this.enableFreeSpins = enableFreeSpins;
    }

    public boolean isDisplayLoginDuration() {
        return displayLoginDuration;
    }

    public void setDisplayLoginDuration(boolean displayLoginDuration) {
        this.displayLoginDuration = displayLoginDuration;
    }

    public Date getVerifyMyAccountRegistrationDate() {
        return verifyMyAccountRegistrationDate;
    }

    public void setVerifyMyAccountRegistrationDate(Date verifyMyAccountRegistrationDate) {
        this.verifyMyAccountRegistrationDate = verifyMyAccountRegistrationDate;
    }

    public void setEnableNewKeepMeLoggedIn(boolean enableNewKeepMeLoggedIn) {
        this.enableNewKeepMeLoggedIn = enableNewKeepMeLoggedIn;
    }

    public boolean isEnableNewKeepMeLoggedIn() {
        return enableNewKeepMeLoggedIn;
    }

    public int getIdleTimeout() {
        return idleTimeout;
    }

    public void setIdleTimeout(int idleTimeout) {
        this.idleTimeout = idleTimeout;
    }

    public int getIdleTimeoutWarnBefore() {
        return idleTimeoutWarnBefore;
    }

    public void setIdleTimeoutWarnBefore(int idleTimeoutWarnBefore) {
        this.idleTimeoutWarnBefore = idleTimeoutWarnBefore;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

    public void setSessionTimeout(int sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    public int getAutoClearCredentialsTimeout() {
        return autoClearCredentialsTimeout;
    }

    public void setAutoClearCredentialsTimeout(int autoClearCredentialsTimeout) {
        this.autoClearCredentialsTimeout = autoClearCredentialsTimeout;
    }

    public boolean isEnableMigration() {
        return enableMigration;
    }

    public void setEnableMigration(boolean enableMigration) {
        this.enableMigration = enableMigration;
    }

    /**
     * Example: a stored null or empty value yields an empty string, while a stored "X" yields "X",
     * so callers never receive null.
     */
    public String getCnsSubLabel1() {
        return !TextUtils.isEmpty(cnsSubLabel1) ? cnsSubLabel1 : "";
    }

    public void setCnsSubLabel1(String cnsSubLabel1) {
        this.cnsSubLabel1 = cnsSubLabel1;
    }

    public int getLocationPollingUpdateInterval() {
        return locationPollingUpdateInterval;
    }

    public void setLocationPollingUpdateInterval(int locationPollingUpdateInterval) {
        this.locationPollingUpdateInterval = locationPollingUpdateInterval;
    }

    public int getLocationGpsPoolTime() {
        return locationGpsPoolTime;
    }

    public void setLocationGpsPoolTime(int locationGpsPoolTime) {
        this.locationGpsPoolTime = locationGpsPoolTime;
    }

    public CustomUserAgentConfig getCustomUserAgentConfig() {
        return customUserAgentConfig;
    }

    public void setCustomUserAgentConfig(CustomUserAgentConfig customUserAgentConfig) {
        this.customUserAgentConfig = customUserAgentConfig;
    }

    public boolean isOnlyEmailLoginAllowed() {
        return onlyEmailLoginAllowed;
    }

    public void setOnlyEmailLoginAllowed(boolean onlyEmailLoginAllowed) {
        this.onlyEmailLoginAllowed = onlyEmailLoginAllowed;
    }

    public boolean isEnableSingleAccount() {
        return enableSingleAccount;
    }

    public void setEnableSingleAccount(boolean enableSingleAccount) {
        this.enableSingleAccount = enableSingleAccount;
    }

    public boolean isEnableBiometricAlert() {
        return enableBiometricAlert;
    }

    public void setEnableBiometricAlert(boolean enableBiometricAlert) {
        this.enableBiometricAlert = enableBiometricAlert;
    }

    public boolean isIgnoreKillCommand() {
        return ignoreKillCommand;
    }

    public void setIgnoreKillCommand(boolean ignoreKillCommand) {
        this.ignoreKillCommand = ignoreKillCommand;
    }

    /**
     * Returns the Play Store configuration's flag from AppConfig when isAppFromPlayMarket is true
     * for the application instance, and otherwise the value stored by setNewEnableUpgradePSUI. Any
     * exception thrown while checking the source or reading AppConfig makes it return true, so a
     * failure counts as the flag being on.
     */
    public boolean isNewEnableUpgradePSUI() {
        try {
            InitializeManager.getInstance();
            if(InitializeManager.isAppFromPlayMarket(BetdroidApplication.instance())) {
                return AppConfig.instance().getPlayMarketConfig().isNewEnableUpgradePSUI();
            }else {
                return newEnableUpgradePSUI;
            }
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * When the Play Store check in the getter is true, the value stored here is ignored, so
     * setting it has no visible effect in that case.
     */
    public void setNewEnableUpgradePSUI(boolean newEnableUpgradePSUI) {
        this.newEnableUpgradePSUI = newEnableUpgradePSUI;
    }

    public int getIpchangeupdateInterval() {
        return ipchangeupdateInterval;
    }

    public void setIpchangeupdateInterval(int ipchangeupdateInterval) {
        this.ipchangeupdateInterval = ipchangeupdateInterval;
    }
}
