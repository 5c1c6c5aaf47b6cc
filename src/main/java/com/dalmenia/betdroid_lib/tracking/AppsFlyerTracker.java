package com.dalmenia.betdroid_lib.tracking;

import com.dalmenia.betdroid_lib.Prefs;

/**
 * Attribution of registrations. The campaign payload the app was installed with counts for one
 * registration only.
 */
public class AppsFlyerTracker {

    public static void clearRegistrationPayload() {
        TrackerHandler.getInstance().track("registration", Prefs.getCampaignPayload());
        Prefs.setCampaignPayload("");
    }
}
