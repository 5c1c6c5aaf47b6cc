package com.dalmenia.betdroid_lib.nativeNetwork.model;

import com.google.gson.JsonObject;

import java.util.List;

/** One contest entry with its legs. */
public class GetEntryDetails {
    private int EntryId;
    private int ContestPoolId;
    private List<JsonObject> Legs;
}
