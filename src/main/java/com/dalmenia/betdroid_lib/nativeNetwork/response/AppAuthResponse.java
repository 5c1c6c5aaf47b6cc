/*
 * Gson answer of app authentication; Authenticated is false when the field is absent.
 */
package com.dalmenia.betdroid_lib.nativeNetwork.response;

public class AppAuthResponse {
    private boolean Authenticated;
}
