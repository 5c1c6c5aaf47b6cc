/*
 * Returns the environment section of the parsed env file by delegating to EnvironmentManager. The
 * first call anywhere reads the asset, and later calls reuse the cached object.
 */
package com.dalmenia.betdroid_lib.environments.config;

import android.content.Context;

import com.dalmenia.betdroid_lib.environments.EnvironmentManager;

/**
 * The current environment's settings from the env file.
 */
public class EnvironmentConfigManager {

    public static EnvironmentConfig getCurrentEnvironmentConfig(Context context) {
        return EnvironmentManager.getCurrentConfig(context).getEnvironmentConfig();
    }

    /**
     * Read-only values filled by Gson from the env file. A key missing there leaves its getter
     * returning null.
     */
    public static class EnvironmentConfig {
        private String name;
        private String lobbyUrl;
        private String dynaconUrl;
        private String posApiUrl;
        private String posApiAccessId;
        private String nevadaLocatorUrl;
        private String profilingUrl;

        public String getName() {
            return name;
        }

        public String getLobbyUrl() {
            return lobbyUrl;
        }

        public String getDynaconUrl() {
            return dynaconUrl;
        }

        /**
         * AppConfig reads posApiUrl and posApiAccessId. AppUrls uses lobbyUrl when the portal
         * config has no wrapper base URL.
         */
        public String getPosApiUrl() {
            return posApiUrl;
        }

        public String getPosApiAccessId() {
            return posApiAccessId;
        }

        public String getNevadaLocatorUrl() {
            return nevadaLocatorUrl;
        }

        public String getProfilingUrl() {
            return profilingUrl;
        }
    }
}
