/*
 * Robolectric tests of services reached through the BetdroidApplication singleton. They cover the
 * IP-change receiver and its network callback, and how events posted on the application's event
 * bus reach a listening activity on the main thread. They also cover the Prefs getters and setters
 * and AppHelper's URL helpers.
 */
package com.dalmenia.betdroid_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dalmenia.betdroid_lib.eventbus.NevadaEvent;
import com.dalmenia.betdroid_lib.eventbus.NevadaEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import geolocation.com.IpChangeRecieverAPI;

@RunWith(RobolectricTestRunner.class)
public class BetdroidApplicationTest {
    private final BetdroidApplication app = BetdroidApplication.instance();

    /**
     * An activity that records the type of each event it is handed; the assertion inside fails the
     * test if an event arrives on any thread but the main one.
     */
    public static class NevadaActivity extends Activity implements NevadaEventListener {
        final List<NevadaEvent.EventType> events = new ArrayList<>();

        @Override
        public void onEventMainThread(NevadaEvent event) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            events.add(event.getType());
        }
    }

    /**
     * Searches the receivers the shadow application holds for this exact instance, compared by
     * identity rather than equals.
     */
    private boolean registered(BroadcastReceiver receiver) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver == receiver) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void ipChangeRecieverIsOneReceiverRegisteredOnTheAppUntilUnregistered() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The callback count is taken first so the checks below prove exactly one callback added
        // and one removed, whatever was registered before.
        int callbacks = shadowOf(cm).getNetworkCallbacks().size();
        BroadcastReceiver receiver = app.ipChangeReciever(activity);
        assertTrue(receiver instanceof IpChangeRecieverAPI);
        // A second call returns the same receiver instead of building and registering another.
        assertSame(receiver, app.ipChangeReciever(activity));
        assertTrue(registered(receiver));
        assertEquals(callbacks + 1, shadowOf(cm).getNetworkCallbacks().size());

        // Unregistering the receiver also drops its network callback, bringing the count back to
        // the starting value.
        app.unregisterReceiver(app.ipChangeReciever(activity));
        assertFalse(registered(receiver));
        assertEquals(callbacks, shadowOf(cm).getNetworkCallbacks().size());

        // Asking again after unregistering registers the same instance once more rather than
        // making a new one.
        assertSame(receiver, app.ipChangeReciever(activity));
        assertTrue(registered(receiver));
    }

    @Test
    public void nevadaEventsReachCreatedListenerActivitiesOnTheMainThread() {
        ActivityController<NevadaActivity> controller = Robolectric.buildActivity(NevadaActivity.class).create();
        NevadaActivity activity = controller.get();
        // The post is not delivered at once: the list stays empty until the main looper runs its
        // queued messages.
        app.getEventBus().post(new NevadaEvent(NevadaEvent.EventType.POST_LOGIN));
        assertTrue(activity.events.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(NevadaEvent.EventType.POST_LOGIN), activity.events);

        // A destroyed activity gets no more events, so the later post leaves the count at one.
        controller.destroy();
        app.getEventBus().post(new NevadaEvent(NevadaEvent.EventType.FORGOT_PIN));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.events.size());
    }

    @Test
    public void prefsReadValuesBackUnderTheOtherName() {
        // The logged-in value starts as an empty string, and the setter and getter with different
        // names read and write the same value.
        assertEquals("", Prefs.getIsLoggedIn());
        Prefs.setLoggedIn("isLoggedIn");
        assertEquals("isLoggedIn", Prefs.getIsLoggedIn());
        Prefs.setRegistration("isRegistration");
        assertEquals("isRegistration", Prefs.isRegistrationDone());
        Prefs.setEnableKibanaLogger(app, true);
        assertTrue(Prefs.isKIbanaLogerEnabled(app));
        // onStateChanged clears the logged-in value but keeps the registration value.
        Prefs.onStateChanged();
        assertEquals("", Prefs.getIsLoggedIn());
        assertEquals("isRegistration", Prefs.isRegistrationDone());

        // With no login recorded, the last login time reads as the string 0.
        assertEquals("0", Prefs.getLastLoginDateTime(app));
        // Passing false adds one per call, and passing true resets the count: two increments give
        // 2, then the reset gives 0.
        Prefs.incrementCancelCount(app, false);
        Prefs.incrementCancelCount(app, false);
        assertEquals(2, Prefs.getCancelCount(app));
        Prefs.incrementCancelCount(app, true);
        assertEquals(0, Prefs.getCancelCount(app));
    }

    @Test
    public void appHelperUrlRules() {
        // Only the host is swapped; scheme, port, path, query and fragment stay, and the second
        // case shows the same with no port.
        assertEquals("http://sports.nj.example.com:8080/a/b?c=1#d",
                AppHelper.replaceHostInUrl("http://sports.example.com:8080/a/b?c=1#d", "sports.nj.example.com"));
        assertEquals("https://nj.example.com/x", AppHelper.replaceHostInUrl("https://example.com/x", "nj.example.com"));
        assertNull(AppHelper.getDomainName(null));
        // The match ignores case on both sides, and a null list gives false rather than an
        // exception.
        assertTrue(AppHelper.containsCaseInsensitive("Sports.Example.com",
                new ArrayList<>(Arrays.asList("x.com", "sports.example.COM"))));
        assertFalse(AppHelper.containsCaseInsensitive("a.com", null));

        // A URL under the local lobby address is not blocked, another host is, and so is null.
        assertFalse(AppHelper.isVanillaBlocked("http://127.0.0.1:18080/lobby/sports"));
        assertTrue(AppHelper.isVanillaBlocked("https://pay.other.example/checkout"));
        assertTrue(AppHelper.isVanillaBlocked(null));
    }
}
