package com.dalmenia.betdroid_lib.nativeNetwork.response;

/** Answer of the locator: where the mobile service of this environment is, and the current app version. */
public class LocatorApiResponse {
    private String MobileServiceUrl;
    private String AppVersion;

    public String getMobileServiceUrl() {
        return MobileServiceUrl;
    }

    public String getAppVersion() {
        return AppVersion;
    }
}
