/*
 * Gson answer listing the player's VIP Preferred bank accounts; the list is null when the answer
 * has no BankAccounts key.
 */
package com.dalmenia.betdroid_lib.nativeNetwork.response;

import com.dalmenia.betdroid_lib.nativeNetwork.model.BankAccount;

import java.util.List;

public class GetVIPPreferredInfoBaseResponse {
    private List<BankAccount> BankAccounts;

    public List<BankAccount> getBankAccounts() {
        return BankAccounts;
    }
}
