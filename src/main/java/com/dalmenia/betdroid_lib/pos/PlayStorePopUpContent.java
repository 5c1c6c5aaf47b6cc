/*
 * Keeps the popup texts as a key-to-text map. SiteCoreData holds one of these, and its lookup goes
 * through get. getLocationParametersForNevada supplies a fixed set of location texts for the
 * states that receive no site-core data.
 */
package com.dalmenia.betdroid_lib.pos;

import java.util.HashMap;

/**
 * Texts of the educational and location popups, by key.
 */
public class PlayStorePopUpContent {
    /**
     * When built by Gson as part of SiteCoreData, this map is filled from the JSON "parameters"
     * object; it stays null if that object is absent.
     */
    private HashMap<String, String> parameters;

    public PlayStorePopUpContent(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    String get(String key) {
        // A null map and a missing key both give null, which callers treat as "use the local
        // string resource".
        return parameters == null ? null : parameters.get(key);
    }

    /**
     * The location popup texts for the Nevada (stadium) states, which get no site-core data.
     */
    public static HashMap<String, String> getLocationParametersForNevada() {
        // A new map is built on every call, so a caller may change the returned map without
        // affecting later callers.
        HashMap<String, String> texts = new HashMap<>();
        texts.put("location_app_perm_desc", "Location permission is required to play. Please allow it in the app settings.");
        texts.put("location_service_popup_desc", "Location services are off. Please turn them on to play.");
        texts.put("location_app_perm_block_popup_title", "Location permission required");
        texts.put("location_app_perm_block_popup_desc", "You cannot place bets without sharing your location.");
        texts.put("location_service_block_popup_title", "Location services required");
        texts.put("location_service_block_popup_desc", "You cannot place bets while location services are off.");
        return texts;
    }
}
