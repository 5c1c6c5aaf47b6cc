package com.dalmenia.betdroid_lib.pos;

import java.util.HashMap;

/**
 * Texts of the touch/face id popup, by key (biometric_dialog_title, biometric_dialog_description).
 */
public class UpdatePopUpContent {
    private HashMap<String, String> parameters = new HashMap<>();

    public HashMap<String, String> getParameters() {
        return parameters;
    }
}
