/*
 * Gson-filled user-agent switch and value, which read as false and null when the answer lacks
 * them.
 */
package com.dalmenia.betdroid_lib.initialize.loadtask.configs;

public class CustomUserAgentConfig {
    private boolean enableUserAgent;
    private String userAgentValue;

    public boolean isEnableUserAgent() {
        return enableUserAgent;
    }

    public String getUserAgentValue() {
        return userAgentValue;
    }
}
