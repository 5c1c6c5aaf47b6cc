package com.dalmenia.betdroid_lib.pos.tournament;

/**
 * A team of a tournament; a region id above zero identifies its flag.
 */
public class TournamentParticipant {
    private final int regionId;
    private final String title;

    public TournamentParticipant(int regionId, String title) {
        this.regionId = regionId;
        this.title = title;
    }

    public int getRegionId() {
        return regionId;
    }

    public String getTitle() {
        return title;
    }
}
