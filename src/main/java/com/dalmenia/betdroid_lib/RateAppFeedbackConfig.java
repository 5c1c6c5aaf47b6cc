package com.dalmenia.betdroid_lib;

/**
 * One step of the rate-app prompt: shown once at least `days` days have passed and exactly `bets` bets were placed.
 */
public class RateAppFeedbackConfig {
    private long days;
    private int bets;

    public long getDays() {
        return days;
    }

    public int getBets() {
        return bets;
    }
}
