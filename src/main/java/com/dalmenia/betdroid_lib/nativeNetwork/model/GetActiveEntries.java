package com.dalmenia.betdroid_lib.nativeNetwork.model;

import com.google.gson.JsonObject;

import java.util.List;

/** The player's active contest entries. */
public class GetActiveEntries {
    private List<JsonObject> Entries;
}
