package com.dalmenia.betdroid_lib.nativeNetwork.cashier;

/** Reason a Sightline (Play+) pre-enrollment was refused. */
public enum SightlineEnrollFundAccountStatus {
    Unknown, Currency, UsResident, MissingEmailAddress, MissingVerifiedEmailAddress, MissingAccountInfo;

    /** Never null: an unknown or missing key gives Unknown. */
    public static SightlineEnrollFundAccountStatus getFromKey(String key) {
        for (SightlineEnrollFundAccountStatus status : values()) {
            if (status.name().equalsIgnoreCase(key)) {
                return status;
            }
        }
        return Unknown;
    }
}
