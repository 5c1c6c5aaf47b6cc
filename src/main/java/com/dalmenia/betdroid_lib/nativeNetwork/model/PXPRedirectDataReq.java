/*
 * Request body holding only the PayPal (PXP) deposit amount.
 */
package com.dalmenia.betdroid_lib.nativeNetwork.model;

public class PXPRedirectDataReq {
    private double DepositAmount;

    public void setDepositAmount(double depositAmount) {
        DepositAmount = depositAmount;
    }
}
