package com.dalmenia.betdroid_lib;

/**
 * What the rate-app prompt has counted so far; stored as JSON in Prefs' rating feedback.
 */
public class FeedbackData {
    private int shownTimes;
    private int placedBets;
    private long lastShowDate;

    public int getShownTimes() {
        return shownTimes;
    }

    public void setShownTimes(int shownTimes) {
        this.shownTimes = shownTimes;
    }

    public int getPlacedBets() {
        return placedBets;
    }

    public void setPlacedBets(int placedBets) {
        this.placedBets = placedBets;
    }

    public long getLastShowDate() {
        return lastShowDate;
    }

    public void setLastShowDate(long lastShowDate) {
        this.lastShowDate = lastShowDate;
    }
}
