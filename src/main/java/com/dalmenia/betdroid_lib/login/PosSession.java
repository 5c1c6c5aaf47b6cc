/*
 * Wraps a session token and a user token in the PosTokens object built by the constructor. There
 * are no setters, so new tokens need a new PosSession.
 */
package com.dalmenia.betdroid_lib.login;

/**
 * The POS API tokens of a login.
 */
public class PosSession {

    private PosTokens posTokens;

    public PosSession(String sessionToken, String userToken) {
        posTokens = new PosTokens(sessionToken, userToken);
    }

    public PosTokens getPosTokens() {
        return posTokens;
    }

    public static class PosTokens {
        private String sessionToken;
        private String userToken;

        /**
         * Package-private, so only code in this package creates token pairs.
         */
        PosTokens(String sessionToken, String userToken) {
            this.sessionToken = sessionToken;
            this.userToken = userToken;
        }

        public String getSessionToken() {
            return sessionToken;
        }

        public String getUserToken() {
            return userToken;
        }
    }
}
