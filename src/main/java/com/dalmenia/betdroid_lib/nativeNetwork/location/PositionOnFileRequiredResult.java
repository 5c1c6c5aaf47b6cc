/*
 * Reason a position on file is still required; only a timeout exists.
 */
package com.dalmenia.betdroid_lib.nativeNetwork.location;

public enum PositionOnFileRequiredResult {
    TimedOut
}
