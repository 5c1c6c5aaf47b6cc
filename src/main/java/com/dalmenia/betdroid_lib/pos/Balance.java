/*
 * Holds one balance reading from the POS API, as PosManager.getBalance builds it from the
 * response's amount and currencyCode fields. There are no setters, so both values stay as
 * constructed.
 */
package com.dalmenia.betdroid_lib.pos;

/**
 * The user's account balance.
 */
public class Balance {

    private double amount;
    private String currencyCode;

    public Balance(double amount, String currencyCode) {
        this.amount = amount;
        this.currencyCode = currencyCode;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
