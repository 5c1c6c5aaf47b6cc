package com.dalmenia.betdroid_lib.nativeNetwork.model;

/** Where the PayPal (PXP) deposit goes on, and the value to hand over there. */
public class PXPRedirectDataResponse {
    private String RedirectUrl;
    private String RedirectValue;

    public String getRedirectUrl() {
        return RedirectUrl;
    }

    public String getRedirectValue() {
        return RedirectValue;
    }
}
