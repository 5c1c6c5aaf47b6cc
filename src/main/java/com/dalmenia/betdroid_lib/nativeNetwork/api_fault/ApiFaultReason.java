package com.dalmenia.betdroid_lib.nativeNetwork.api_fault;

/** Fault reason the mobile service names in the "Fault" field of an error answer. */
public enum ApiFaultReason {
    NotAuthorized, InvalidPlayerSession
}
