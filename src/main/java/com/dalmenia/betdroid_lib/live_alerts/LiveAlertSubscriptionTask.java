/*
 * Runs a live-alert subscription through PosManager on a background thread and reports its start
 * and Boolean outcome to an optional listener on the main thread. Only the first list passed to
 * execute is sent, and the listener must be set before execute for onPreSubscription to reach it.
 */
package com.dalmenia.betdroid_lib.live_alerts;

import android.os.AsyncTask;

import com.dalmenia.betdroid_lib.pos.PosManager;

import java.util.List;

public class LiveAlertSubscriptionTask extends AsyncTask<List<LiveAlertSubscriptionParams>, Void, Boolean> {

    private OnSubscriptionListener mSubscriptionListener;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        notifyPreExecute();
    }

    @Override
    protected Boolean doInBackground(List<LiveAlertSubscriptionParams>... params) {
        return PosManager.instance().liveAlertSubscription(params[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyPostExecute(result);
    }

    /**
     * A null listener is allowed; the notify methods then do nothing.
     */
    public void setSubscriptionListener(OnSubscriptionListener listener) {
        mSubscriptionListener = listener;
    }

    private void notifyPreExecute() {
        if (mSubscriptionListener != null) {
            mSubscriptionListener.onPreSubscription();
        }
    }

    private void notifyPostExecute(Boolean result) {
        if (mSubscriptionListener != null) {
            mSubscriptionListener.onPostSubscription(result);
        }
    }

    public interface OnSubscriptionListener {
        void onPreSubscription();

        void onPostSubscription(Boolean subscriptionResult);
    }
}
