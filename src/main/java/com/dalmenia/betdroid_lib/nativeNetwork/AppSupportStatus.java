package com.dalmenia.betdroid_lib.nativeNetwork;

/** App support status named by the app init answer. */
public enum AppSupportStatus {
    Unsupported, UpdAvail, UpdReq
}
