package com.dalmenia.betdroid_lib.nativeNetwork.model;

import java.util.List;

/** A sports bet to create on an entry (Gson model). */
public class CreateSportsBetReq {
    private int EntryId;
    private int Leg;
    private double Stake;
    private List<Long> SelectionIds;
}
