package com.norvomex.bwinwebviewengine.util;

/**
 * Start-up timing marks and the blank page loaded while the lobby is switched.
 */
public class AppTimeStats {

    public static String blank_page = "about:blank";
    public static volatile long loadUrlInMillis;
    public static volatile long applicationLaunch;
    public static volatile boolean first_launch = true;
}
