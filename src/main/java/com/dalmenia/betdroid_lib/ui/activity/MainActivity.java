package com.dalmenia.betdroid_lib.ui.activity;

import com.dalmenia.betdroid_lib.wrapper_handler.BetPlacementHandler;
import com.dalmenia.betdroid_lib.wrapper_handler.SliderGameHandler;
import com.norvomex.bwinwebviewengine.WebContainer;

/**
 * The launcher: the lobby home screen, with the bet-placement (rate-the-app) and slider-game handlers on top of
 * the ones HomeActivityWrapper registers.
 */
public class MainActivity extends HomeActivityWrapper {

    @Override
    protected void addObservers(WebContainer webContainer) {
        webContainer.addObserver(new BetPlacementHandler(this), false);
        webContainer.addObserver(new SliderGameHandler(this), false);
    }
}
