package com.dalmenia.betdroid_lib.pos;

/**
 * Thrown by PosManager calls that need a logged-in user when there is none or the POS API refuses the session.
 */
public class NotLoggedInException extends Exception {

    public NotLoggedInException(String message) {
        super(message);
    }
}
