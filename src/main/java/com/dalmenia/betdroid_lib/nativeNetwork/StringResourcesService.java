package com.dalmenia.betdroid_lib.nativeNetwork;

import java.util.HashMap;
import java.util.Map;

/** String resources the mobile service sends after app authentication (key -> text). */
public class StringResourcesService {
    public static Map<String, String> stringResourcesMap = new HashMap<>();
    private static StringResourcesService instance;

    public static synchronized StringResourcesService getInstance() {
        if (instance == null) {
            instance = new StringResourcesService();
        }
        return instance;
    }

    public void setStringResourcesMapFromServer(HashMap<String, String> map) {
        stringResourcesMap = map == null ? new HashMap<String, String>() : map;
    }

    /** The text for key, or "" when the service sent none. */
    public String getString(String key) {
        String value = stringResourcesMap.get(key);
        return value == null ? "" : value;
    }
}
