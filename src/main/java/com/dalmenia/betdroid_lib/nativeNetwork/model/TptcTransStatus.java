package com.dalmenia.betdroid_lib.nativeNetwork.model;

public enum TptcTransStatus {
    Pending, Completed, Fail;

    /** Never null: an unknown or missing status counts as Pending. */
    public static TptcTransStatus getStatusEnuum(String status) {
        for (TptcTransStatus transStatus : values()) {
            if (transStatus.name().equalsIgnoreCase(status)) {
                return transStatus;
            }
        }
        return Pending;
    }
}
