package com.dalmenia.betdroid_lib.ui.view;

import android.content.Context;

import com.slidingmenu.lib.SlidingMenu;

/**
 * The home screen's sliding menu: the lobby content with the app menu behind it.
 */
public class SlidingMenuView extends SlidingMenu {

    private static final int BEHIND_WIDTH_PERCENT = 80;

    public SlidingMenuView(Context context) {
        super(context);
    }

    /**
     * The menu takes BEHIND_WIDTH_PERCENT of the screen width.
     */
    public void setBehindWidthInPercents() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        setBehindWidth(screenWidth * BEHIND_WIDTH_PERCENT / 100);
    }
}
