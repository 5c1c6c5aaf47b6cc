/*
 * Process-wide session state. isValid needs both the authorized flag and a held PosSession, and
 * the two are set separately.
 */
package com.dalmenia.betdroid_lib.login;

/**
 * The logged-in user's session: valid while authorized and holding the POS tokens.
 */
public class Session {

    private static final String TAG = "Session";
    private static Session instance;
    private PosSession posSession;
    private boolean authorized;

    public static synchronized Session instance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public PosSession getPosSession() {
        return posSession;
    }

    public void setPosSession(PosSession posSession) {
        this.posSession = posSession;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public boolean isValid() {
        return authorized && posSession != null;
    }

    /**
     * Only drops the tokens and leaves authorized as it is. isValid answers false until a new
     * PosSession is set.
     */
    public void expire() {
        posSession = null;
    }
}
