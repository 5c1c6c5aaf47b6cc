package com.dalmenia.betdroid_lib.nativeNetwork.response;

/** Answer of app init: the install id to keep, whether this version is supported, and the challenge to answer. */
public class AppInitResponse {
    private String NewInstallID;
    private String AppSupportStatus;
    private String AppUpdateUrl;
    private String ServerChallenge;

    public String getNewInstallID() {
        return NewInstallID;
    }

    public String getAppSupportStatus() {
        return AppSupportStatus;
    }

    public String getAppUpdateUrl() {
        return AppUpdateUrl;
    }

    public String getServerChallenge() {
        return ServerChallenge;
    }
}
