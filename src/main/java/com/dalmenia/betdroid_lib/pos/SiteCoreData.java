package com.dalmenia.betdroid_lib.pos;

/**
 * Popup texts from the site-core content of the POS API (parsed with Gson).
 */
public class SiteCoreData {
    private PlayStorePopUpContent playStorePopUpContent;
    private UpdatePopUpContent touchFaceIdPopUpContent;

    public PlayStorePopUpContent getPlayStorePopUpContent() {
        return playStorePopUpContent;
    }

    /**
     * The text under key, or null when there is none (callers fall back to their string resources).
     */
    public String getPlayStorePopUpContent(String key) {
        return playStorePopUpContent == null ? null : playStorePopUpContent.get(key);
    }

    public void setPlayStorePopUpContent(PlayStorePopUpContent playStorePopUpContent) {
        this.playStorePopUpContent = playStorePopUpContent;
    }

    public UpdatePopUpContent getTouchFaceIdPopUpContent() {
        return touchFaceIdPopUpContent;
    }
}
