/*
 * Gson model of the cashier options, plus a transaction type the app sets after parsing.
 */
package com.dalmenia.betdroid_lib.nativeNetwork.model;

import java.util.List;

/** Deposit or withdrawal options of the player's cashier. */
public class GetDepositWithDrawInfo {
    public enum TransactionType {
        Deposit, Withdrawal
    }

    /**
     * transient keeps this out of Gson in both directions, so it stays null until
     * setTransactionType is called.
     */
    private transient TransactionType transactionType;
    private String Currency;
    private double Balance;
    private double MinAmount;
    private double MaxAmount;
    private List<String> Methods;

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    @Override
    public String toString() {
        // Builds three lines, e.g. "Balance: 100.0 USD", "Amount: 10.0 - 500.0 USD", "Methods:
        // [Card]".
        return "Balance: " + Balance + " " + Currency + "\nAmount: " + MinAmount + " - " + MaxAmount + " " + Currency
                + "\nMethods: " + Methods;
    }
}
