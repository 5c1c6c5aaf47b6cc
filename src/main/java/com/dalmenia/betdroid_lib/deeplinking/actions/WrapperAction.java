package com.dalmenia.betdroid_lib.deeplinking.actions;

/**
 * Intent extras the launcher activity reads to navigate the lobby.
 */
public interface WrapperAction {

    String DEEP_LINK = "deep_link";
}
