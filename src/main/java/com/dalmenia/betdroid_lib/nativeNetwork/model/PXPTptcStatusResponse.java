/*
 * Gson answer of the third-party transaction status; Status is a raw string, and
 * TptcTransStatus.getStatusEnuum turns unknown or null values into Pending.
 */
package com.dalmenia.betdroid_lib.nativeNetwork.model;

/** Status of a PXP third-party transaction. */
public class PXPTptcStatusResponse {
    private String Status;
    private String ISOFriendlyMessage;

    public String getStatus() {
        return Status;
    }

    public String getISOFriendlyMessage() {
        return ISOFriendlyMessage;
    }

    public void setISOFriendlyMessage(String ISOFriendlyMessage) {
        this.ISOFriendlyMessage = ISOFriendlyMessage;
    }
}
