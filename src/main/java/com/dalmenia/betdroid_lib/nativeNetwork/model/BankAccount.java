/*
 * Read-only counterpart of AccountInfo with the same seven fields, filled by Gson from the service
 * answer; fields the answer omits stay null or zero.
 */
package com.dalmenia.betdroid_lib.nativeNetwork.model;

/** A VIP Preferred bank account of the player (Gson model, field names as the service sends them). */
public class BankAccount {
    private String VIPPreferredAccountNumber;
    private double AvailableAmount;
    private String CheckBankName;
    private String CheckAccountNumber;
    private String CheckRoutingNumber;
    private int RequestTimeout;
    private String UserId;

    public String getVIPPreferredAccountNumber() {
        return VIPPreferredAccountNumber;
    }

    public double getAvailableAmount() {
        return AvailableAmount;
    }

    public String getCheckBankName() {
        return CheckBankName;
    }

    public String getCheckAccountNumber() {
        return CheckAccountNumber;
    }

    public String getCheckRoutingNumber() {
        return CheckRoutingNumber;
    }

    public int getRequestTimeout() {
        return RequestTimeout;
    }

    public String getUserId() {
        return UserId;
    }

    @Override
    public String toString() {
        // Display label of bank name, account number and balance as a plain double, e.g. "Bank
        // 12345 (250.0)"; missing strings print as "null".
        return CheckBankName + " " + VIPPreferredAccountNumber + " (" + AvailableAmount + ")";
    }
}
