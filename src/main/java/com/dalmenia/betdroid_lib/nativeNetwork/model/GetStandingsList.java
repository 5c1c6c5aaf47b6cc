package com.dalmenia.betdroid_lib.nativeNetwork.model;

import com.google.gson.JsonObject;

import java.util.List;

/** The contest pools that have standings. */
public class GetStandingsList {
    private List<JsonObject> ContestPools;
}
