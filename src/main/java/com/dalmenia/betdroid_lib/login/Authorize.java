package com.dalmenia.betdroid_lib.login;

/**
 * Tells whether a user is logged in (a valid session).
 */
public class Authorize {

    private static Authorize instance;

    public static synchronized Authorize instance() {
        if (instance == null) {
            instance = new Authorize();
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return Session.instance().isValid();
    }
}
