package com.dalmenia.betdroid_lib.brandconfig;

import android.text.TextUtils;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.environments.config.EnvironmentConfigManager;

/**
 * The lobby URLs: the portal config's wrapper base URL for the current state, else the env file's lobby URL.
 */
public class AppUrls {
    private static final AppUrls PORTAL = new AppUrls();

    public static AppUrls portal() {
        return PORTAL;
    }

    public String getmWrapperBaseUrl() {
        String url = AppConfig.instance().getPortalConfig().getWrapperBaseUrl();
        if (TextUtils.isEmpty(url)) {
            url = EnvironmentConfigManager.getCurrentEnvironmentConfig(BetdroidApplication.instance()).getLobbyUrl();
        }
        return url;
    }
}
