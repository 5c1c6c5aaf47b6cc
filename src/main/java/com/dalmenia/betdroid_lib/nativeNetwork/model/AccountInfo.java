/*
 * Write-only Gson request model: callers fill it through setters, and serialization uses the
 * capitalized field names as JSON keys as they stand, so renaming a field changes the key the
 * service receives.
 */
package com.dalmenia.betdroid_lib.nativeNetwork.model;

/** Account fields sent with a VIP Preferred deposit or withdrawal. */
public class AccountInfo {
    private String VIPPreferredAccountNumber;
    /**
     * Unset numeric fields are still sent, as 0.0 or 0, while unset strings are left out by a
     * default Gson.
     */
    private double AvailableAmount;
    private String CheckBankName;
    private String CheckAccountNumber;
    private String CheckRoutingNumber;
    private int RequestTimeout;
    private String UserId;

    public void setVIPPreferredAccountNumber(String VIPPreferredAccountNumber) {
        this.VIPPreferredAccountNumber = VIPPreferredAccountNumber;
    }

    public void setAvailableAmount(double availableAmount) {
        AvailableAmount = availableAmount;
    }

    public void setCheckBankName(String checkBankName) {
        CheckBankName = checkBankName;
    }

    public void setCheckAccountNumber(String checkAccountNumber) {
        CheckAccountNumber = checkAccountNumber;
    }

    public void setCheckRoutingNumber(String checkRoutingNumber) {
        CheckRoutingNumber = checkRoutingNumber;
    }

    public void setRequestTimeout(int requestTimeout) {
        RequestTimeout = requestTimeout;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }
}
