/*
 * Kinds of list rows; COUNTDOWN is the only kind.
 */
package com.dalmenia.betdroid_lib.listitem;

public enum ListItemViewType {
    COUNTDOWN
}
