package com.dalmenia.betdroid_lib.nativeNetwork.location;

/** Whether a position on file is still required, and why; sent to the web as is (Gson). */
public class PositionOnFileRequiredResponse {
    private final boolean PositionOnFileRequired;
    private final PositionOnFileRequiredResult Result;

    public PositionOnFileRequiredResponse(boolean positionOnFileRequired, PositionOnFileRequiredResult result) {
        PositionOnFileRequired = positionOnFileRequired;
        Result = result;
    }
}
