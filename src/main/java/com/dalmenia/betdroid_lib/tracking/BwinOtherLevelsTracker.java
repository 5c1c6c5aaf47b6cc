package com.dalmenia.betdroid_lib.tracking;

/**
 * The end point the OtherLevels (push marketing) events go to.
 */
public class BwinOtherLevelsTracker {

    public static String internalOlEndPoint;
}
