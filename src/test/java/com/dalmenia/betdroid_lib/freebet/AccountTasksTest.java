/*
 * Runs the free-bet update task and the live-alert subscription task against StubServer. The test
 * logs in or out by setting or clearing the POS session on the Session singleton. setUp clears
 * that session before every test, so each one starts logged out.
 */
package com.dalmenia.betdroid_lib.freebet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalmenia.betdroid_lib.live_alerts.LiveAlertSubscriptionParams;
import com.dalmenia.betdroid_lib.live_alerts.LiveAlertSubscriptionTask;
import com.dalmenia.betdroid_lib.login.PosSession;
import com.dalmenia.betdroid_lib.login.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The free-bet and live-alert tasks against the POS API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTasksTest {

    @Before
    public void setUp() {
        StubServer.start();
        Session.instance().setPosSession(null);
    }

    /**
     * Logs in by giving Session a POS session built from a session token and a user token and
     * marking it authorised.
     */
    private static void logIn() {
        Session.instance().setPosSession(new PosSession("s1", "u1"));
        Session.instance().setAuthorized(true);
    }

    /**
     * Runs one subscription task over all given params and waits up to 10 seconds for it. It then
     * runs the main looper so the listener callbacks land. The list holds pre, then the boolean
     * result, in call order.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> subscribe(LiveAlertSubscriptionParams... params) throws Exception {
        final List<Object> calls = new ArrayList<>();
        LiveAlertSubscriptionTask task = new LiveAlertSubscriptionTask();
        task.setSubscriptionListener(new LiveAlertSubscriptionTask.OnSubscriptionListener() {
            @Override
            public void onPreSubscription() {
                calls.add("pre");
            }

            @Override
            public void onPostSubscription(Boolean subscriptionResult) {
                calls.add(subscriptionResult);
            }
        });
        task.execute(Arrays.asList(params)).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return calls;
    }

    @Test
    public void updateTaskReturnsTheLoggedInUsersFreeBetsAndNoneWithoutLogin() throws Exception {
        // Without a login the task gives an empty list; after logging in, the server returns two
        // free bets.
        assertTrue(new FreebetUpdateTask().execute().get(10, TimeUnit.SECONDS).isEmpty());
        logIn();
        assertEquals(2, new FreebetUpdateTask().execute().get(10, TimeUnit.SECONDS).size());
    }

    @Test
    public void liveAlertTaskReportsBeforeAndAfterWithTheServersAnswer() throws Exception {
        logIn();
        assertEquals(Arrays.asList("pre", true), subscribe(new LiveAlertSubscriptionParams("ev-1", true),
                new LiveAlertSubscriptionParams("ev-2", false)));
        // an alert without its event is refused, and so is any alert without a login
        assertEquals(Arrays.asList("pre", false), subscribe(new LiveAlertSubscriptionParams("", true)));
        // Clearing only the POS session, though the authorised flag is still set, is enough for
        // the subscription to be refused.
        Session.instance().setPosSession(null);
        assertEquals(Arrays.asList("pre", false), subscribe(new LiveAlertSubscriptionParams("ev-1", true)));
    }
}
