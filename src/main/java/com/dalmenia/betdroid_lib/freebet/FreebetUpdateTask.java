/*
 * Loads the free bets in the background and returns them as the task result. doInBackground has
 * the POS manager fill a new list for the current session.
 */
package com.dalmenia.betdroid_lib.freebet;

import android.os.AsyncTask;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.login.Session;
import com.dalmenia.betdroid_lib.pos.NotLoggedInException;
import com.dalmenia.betdroid_lib.pos.PosManager;

import java.util.ArrayList;
import java.util.List;

class FreebetUpdateTask extends AsyncTask<Void, Void, List<FreeBet>> {

    @Override
    protected List<FreeBet> doInBackground(Void... notUse) {
        BetdroidApplication ctx = BetdroidApplication.instance();
        ArrayList<FreeBet> list = new ArrayList<>();
        // A NotLoggedInException is swallowed, so the task still returns the list instead of
        // failing.
        try {
            PosManager.instance().getFreeBets(Session.instance().getPosSession(), ctx, list);
        } catch (NotLoggedInException e)
        {
        }

        return list;
    }

}
