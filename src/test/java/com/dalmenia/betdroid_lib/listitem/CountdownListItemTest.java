/*
 * Robolectric tests that build CountdownListItem rows for events starting at set offsets from the
 * real wall clock, then check the team and date labels, the running timer, the divider and the
 * background image. Each test makes its Event through event(), which adds the offset to
 * System.currentTimeMillis, and reads labels through text(). setUp first moves the Robolectric
 * clock up to the wall clock so both agree on now. Tests that check the background swap the
 * AsyncTask executor for a PausedExecutorService, so the image load runs only at worker.runAll().
 * Rows are also passed back in as convertView to check recycling.
 */
package com.dalmenia.betdroid_lib.listitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.R;
import com.dalmenia.betdroid_lib.pos.tournament.TournamentParticipant;
import com.dalmenia.betdroid_lib.search.Event;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class CountdownListItemTest {
    /**
     * One day in milliseconds (86,400,000); offsets are built from it, so 3 * DAY + 60000 is three
     * days and one minute ahead.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    /**
     * Parent handed to every getView call; a new one comes with each test instance.
     */
    private final FrameLayout parent = new FrameLayout(BetdroidApplication.instance());

    @Before
    public void setUp() {
        // the Android clock starts at zero under Robolectric; "today" is judged on the device's real date
        ShadowSystemClock.advanceBy(System.currentTimeMillis() - ShadowSystemClock.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    /**
     * A negative startsIn gives an event that has already started; the names go to Event
     * unchanged, and the tests pass one or two.
     */
    private static Event event(long startsIn, String... names) {
        Time start = new Time();
        start.set(System.currentTimeMillis() + startsIn);
        return new Event(start, names);
    }

    /**
     * Throws if the id is missing from the row or is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void laterEventShowsTeamsDateRunningTimerAndFadesInItsBackground() {
        // The paused executor holds the background image load until runAll, so the test can check
        // the row before and after it.
        PausedExecutorService worker = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        // One minute past three days keeps the timer at "3d 00:0x:xx" while the test runs; the
        // regex allows minutes 00 to 09.
        Event event = event(3 * DAY + 60000, "Home", "Away");
        View row = new CountdownListItem(event, new TournamentParticipant(7, "Spain"),
                new TournamentParticipant(9, "Italy")).getView(null, parent, false);

        assertEquals("Spain", text(row, R.id.countdown_label_team1));
        assertEquals("Italy", text(row, R.id.countdown_label_team2));
        // Expected day is the start instant in the default zone as dd-MM-yyyy; toMillis(true)
        // ignores the Time's daylight-saving field.
        String day = new SimpleDateFormat("dd-MM-yyyy").format(new Date(event.getStartTime().toMillis(true)));
        // Only the label's last line is checked, after a newline.
        assertTrue(text(row, R.id.countdown_label_date).endsWith("\n" + day));
        String timer = text(row, R.id.countdown_timer);
        assertTrue(timer, timer.matches("3d 00:0\\d:\\d\\d"));
        // Divider is GONE when getView's third argument is false; the recycled call below passes
        // true and expects VISIBLE.
        assertEquals(View.GONE, row.findViewById(R.id.list_item_divider).getVisibility());
        // Advancing the main looper two seconds runs the timer's scheduled refresh, so the text
        // must differ from the first reading.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNotEquals(timer, text(row, R.id.countdown_timer));

        View layout = row.findViewById(R.id.countdown_layout);
        // No background yet, because the load has not run on the paused worker.
        assertNull(layout.getBackground());
        worker.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh load fades in through a TransitionDrawable once its result reaches the main
        // looper.
        assertTrue(layout.getBackground() instanceof TransitionDrawable);

        // the same pair again comes from the cache, in a recycled row
        View again = new CountdownListItem(event(DAY, "x"), new TournamentParticipant(7, "Spain"),
                new TournamentParticipant(9, "Italy")).getView(row, parent, true);
        assertSame(row, again);
        // A plain BitmapDrawable with no worker.runAll() call means the image was set at once,
        // without the fade.
        assertTrue(layout.getBackground() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_item_divider).getVisibility());
    }

    @Test
    public void sameIdsShowTheEventsParticipantsOrHideThemAndTodayShowsTheTime() {
        // Five seconds ahead is still today, so the date label holds only the time.
        Event event = event(5000, "Nadal", "Federer");
        View row = new CountdownListItem(event, null, null).getView(null, parent, false);
        // The expected time uses the context's time format, so it follows the device's 12- or
        // 24-hour setting.
        String time = DateFormat.getTimeFormat(parent.getContext()).format(new Date(event.getStartTime().toMillis(true)));
        // The label keeps an empty first line before the time.
        assertEquals("\n" + time, text(row, R.id.countdown_label_date));
        assertEquals("Nadal", text(row, R.id.countdown_label_team1));
        assertEquals("Federer", text(row, R.id.countdown_label_team2));
        // With null participants no image is requested.
        assertNull(row.findViewById(R.id.countdown_layout).getBackground());

        // A single-name event hides both team labels.
        View single = new CountdownListItem(event(60000, "Solo"), null, null).getView(null, parent, false);
        assertEquals(View.GONE, single.findViewById(R.id.countdown_label_team1).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.countdown_label_team2).getVisibility());
    }

    @Test
    public void startedEventGivesAnEmptyView() {
        // An event that started a minute ago yields a row with no tag and no timer view, even with
        // true as the third argument.
        View row = new CountdownListItem(event(-60000, "A", "B"), null, null).getView(null, parent, true);
        assertNull(row.getTag());
        assertNull(row.findViewById(R.id.countdown_timer));
    }

    @Test
    public void recycledRowShowsItsTeamsAndNotTheImageOfAnEarlierPair() {
        PausedExecutorService worker = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        View row = new CountdownListItem(event(DAY, "A", "B"), new TournamentParticipant(7, "Spain"),
                new TournamentParticipant(9, "Italy")).getView(null, parent, false);
        // The row is reused first by a single-name event, which hides the team labels, then by a
        // two-name event.
        new CountdownListItem(event(DAY, "Solo"), null, null).getView(row, parent, false);
        new CountdownListItem(event(DAY, "Home", "Away"), null, null).getView(row, parent, false);

        // The last bind must show the labels again with its own event's names.
        assertEquals(View.VISIBLE, row.findViewById(R.id.countdown_label_team1).getVisibility());
        assertEquals("Away", text(row, R.id.countdown_label_team2));
        // Running the load queued by the first bind, for the Spain and Italy pair, must still
        // leave the rebound row without a background.
        worker.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(row.findViewById(R.id.countdown_layout).getBackground());
    }

    @Test
    public void countdownAcrossADaylightSavingChangeIsTheRealTimeLeft() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is process-wide, so the finally block restores it for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        try {
            long now = System.currentTimeMillis();
            int days = 1;
            // Counts whole days until Madrid's UTC offset differs from today's; for example, if
            // the change falls 40 days ahead the loop stops at 40.
            while (TimeZone.getDefault().getOffset(now + days * DAY) == TimeZone.getDefault().getOffset(now)) {
                days++;
            }
            // Half a day past that offset: a countdown from real elapsed time reads 12 hours,
            // while one from wall-clock fields would be off by the shifted hour.
            View row = new CountdownListItem(event(days * DAY + TimeUnit.HOURS.toMillis(12), "A", "B"), null, null)
                    .getView(null, parent, false);
            String timer = text(row, R.id.countdown_timer);
            // "11:59:5x" allows for seconds passing between building the event and reading the
            // timer.
            assertTrue(timer, timer.matches(days + "d (11:59:5\\d|12:00:00)"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
