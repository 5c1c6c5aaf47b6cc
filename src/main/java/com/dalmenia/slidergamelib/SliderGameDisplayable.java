package com.dalmenia.slidergamelib;

/**
 * Tells whether the slider game may show.
 */
public interface SliderGameDisplayable {
    boolean isShowSliderGame();
}
