/*
 * Gson body of a VIP Preferred deposit: the amount plus the AccountInfo nested under the key
 * AccountInfo.
 */
package com.dalmenia.betdroid_lib.nativeNetwork.model;

public class VIPPreferredDepositReq {
    private double Amount;
    private AccountInfo AccountInfo;

    public void setAmount(double amount) {
        Amount = amount;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        AccountInfo = accountInfo;
    }
}
