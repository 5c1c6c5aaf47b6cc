package com.dalmenia.betdroid_lib.util;

/**
 * Intent actions of the app's local broadcasts.
 */
public class Broadcast {

    public enum Event {
        MY_BALANCE_UPDATED("com.dalmenia.betdroid_lib.MY_BALANCE_UPDATED");

        public final String mAction;

        Event(String action) {
            mAction = action;
        }
    }
}
