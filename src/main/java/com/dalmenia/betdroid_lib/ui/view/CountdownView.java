/*
 * A TextView driven by an Android CountDownTimer. startTimer cancels any earlier timer and starts
 * a new one. Each one-second tick renders the remaining milliseconds through setTimeRest. The
 * finish callback shows zero and then calls the registered listener, if any. setInitialPadding
 * cancels the timer and resets the text so the view can be reused.
 */
package com.dalmenia.betdroid_lib.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the time left until an event starts ("2d 03:04:05", "03:04:05") and counts it down each second.
 */
public class CountdownView extends TextView {
    private OnCountdownExpirationListener expirationListener;
    /**
     * Holds the one timer this view runs. It is kept so it can be cancelled before a new one
     * replaces it.
     */
    private CountDownTimer timer;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerTimerExpirationListener(OnCountdownExpirationListener listener) {
        expirationListener = listener;
    }

    /**
     * Stops a running countdown and shows zero, so a recycled row starts clean.
     */
    public void setInitialPadding() {
        if (timer != null) {
            timer.cancel();
        }
        setTimeRest(0);
    }

    public void setTimeRest(long millis) {
        // Integer division drops the sub-second part, so 1999 ms shows 00:00:01.
        long s = millis / 1000;
        // Hours wrap at 24 because whole days go in the prefix. For example, 97445 s gives 27 % 24
        // = 3 h, 1624 % 60 = 4 min and 5 s, shown as "1d 03:04:05".
        String time = String.format(Locale.US, "%02d:%02d:%02d", s / 3600 % 24, s / 60 % 60, s % 60);
        setText(s >= 86400 ? (s / 86400) + "d " + time : time);
    }

    public void startTimer(long millis) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setTimeRest(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // CountDownTimer gives no tick at zero, so zero is set here explicitly.
                setTimeRest(0);
                // The listener is optional. Without one, expiry only updates the text.
                if (expirationListener != null) {
                    expirationListener.notifyAboutTimerExpiration();
                }
            }
        }.start();
    }

    public interface OnCountdownExpirationListener {
        void notifyAboutTimerExpiration();
    }
}
