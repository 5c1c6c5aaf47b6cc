/*
 * Request body carrying the challenge response, such as NevadaCons.getFinalHashKey() produces.
 */
package com.dalmenia.betdroid_lib.nativeNetwork.request;

public class AppAuthReq {
    private String ChallengeResp;

    public void setChallengeResp(String challengeResp) {
        ChallengeResp = challengeResp;
    }
}
