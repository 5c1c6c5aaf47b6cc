/*
 * Setter-only Gson model; each capitalized field name is sent as the JSON key as it stands.
 */
package com.dalmenia.betdroid_lib.nativeNetwork.request;

/** What the app tells the mobile service about itself on app init (Gson model). */
public class AppInitReq {
    /**
     * The id the app sends; AppInitResponse can hand back a NewInstallID to keep in its place.
     */
    private String InstallID;
    private String AppPlatform;
    private String AppVer;
    private String OsName;
    private String OsNameLong;
    /**
     * OS version split into two ints, e.g. a version of 13.1 set as 13 and 1; unset ints go out as
     * 0 rather than being omitted.
     */
    private int OsMajorVer;
    private int OsMinorVer;
    private String DeviceModel;

    public void setInstallID(String installID) {
        InstallID = installID;
    }

    public void setAppPlatform(String appPlatform) {
        AppPlatform = appPlatform;
    }

    public void setAppVer(String appVer) {
        AppVer = appVer;
    }

    public void setOsName(String osName) {
        OsName = osName;
    }

    public void setOsNameLong(String osNameLong) {
        OsNameLong = osNameLong;
    }

    public void setOsMajorVer(int osMajorVer) {
        OsMajorVer = osMajorVer;
    }

    public void setOsMinorVer(int osMinorVer) {
        OsMinorVer = osMinorVer;
    }

    public void setDeviceModel(String deviceModel) {
        DeviceModel = deviceModel;
    }
}
