package com.dalmenia.betdroid_lib.freebet;

/**
 * A free bet of the logged-in user, as the POS API lists it (parsed with Gson).
 */
public class FreeBet {
    private String id;
    private String title;
    private double value;
    private String currencyCode;
}
