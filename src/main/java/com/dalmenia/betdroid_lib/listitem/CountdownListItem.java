/*
 * Renders one list row counting down to an event's start. getView reuses a recycled row whose tag
 * is a CountdownViewHolder or inflates a new one, then fills the team labels, the date label and
 * the timer. When both participants have region ids above zero, a background keyed by both ids and
 * the orientation comes from the application cache or is built on an AsyncTask and faded in. The
 * layout's tag holds the key the row currently wants, so a late image for a rebound row is
 * dropped. A start time already past yields a blank View instead of the row.
 */
package com.dalmenia.betdroid_lib.listitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.dalmenia.betdroid_lib.BetdroidApplication;
import com.dalmenia.betdroid_lib.R;
import com.dalmenia.betdroid_lib.listitem.event.EventCardListItem;
import com.dalmenia.betdroid_lib.pos.tournament.TournamentParticipant;
import com.dalmenia.betdroid_lib.search.Event;
import com.dalmenia.betdroid_lib.ui.view.CountdownView;
import com.dalmenia.betdroid_lib.util.FlagsHelper;
import com.dalmenia.betdroid_lib.util.SystemHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class CountdownListItem implements GeneralListItem {
    private final Event event;
    /**
     * Either participant may be null; getView then treats its region id as -1 and its title as
     * empty.
     */
    private final TournamentParticipant homeParticipant;
    private final TournamentParticipant awayParticipaint;

    public CountdownListItem(Event event, final TournamentParticipant homePart,
                             final TournamentParticipant awayPart) {
        this.event = event;
        this.homeParticipant = homePart;
        this.awayParticipaint = awayPart;
    }

    @Override
    public ListItemViewType getViewType() {
        return ListItemViewType.COUNTDOWN;
    }

    /**
     * Returns the filled row, or a new empty View when the event has already started; in that case
     * the holder is still updated but the row itself is not returned, so its divider and timer are
     * not shown.
     */
    @Override
    public View getView(View convertView, final ViewGroup parent, boolean showDivider) {
        final Context context = parent.getContext();

        View rootView = convertView;
        CountdownViewHolder viewHolder;
        // Only a view whose tag is a CountdownViewHolder is reused; a view from another item type,
        // or one with no tag, causes a fresh inflate.
        if (rootView == null || !(rootView.getTag() instanceof CountdownViewHolder)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rootView = inflater.inflate(R.layout.list_item_countdown, null, false);
            viewHolder = new CountdownViewHolder(rootView);
            // The expiration callback is empty, so the timer reaching zero leaves the row as it is
            // until the list binds it again.
            viewHolder.timer
                    .registerTimerExpirationListener(new CountdownView.OnCountdownExpirationListener() {
                        @Override
                        public void notifyAboutTimerExpiration() {
                        }
                    });
            rootView.setTag(viewHolder);
        } else {
            viewHolder = (CountdownViewHolder) rootView.getTag();
        }

        // The row uses the same click listener that EventCardListItem builds for this event.
        View.OnClickListener listener = EventCardListItem.getEventClick(event);
        InstrumentationCallbacks.setOnClickListenerCalled(rootView, listener);

        // -1 marks a missing participant; only ids above zero on both sides load a background, so
        // a missing or non-positive id leaves the row without one.
        final int homeTeamId = homeParticipant == null ? -1 : homeParticipant.getRegionId();
        final int awayTeamId = awayParticipaint == null ? -1 : awayParticipaint.getRegionId();

        if (homeTeamId > 0 && awayTeamId > 0) {
            displayBackImage(homeTeamId, awayTeamId, viewHolder.layout);
        } else {
            // setBackground exists only from API 16. The background is cleared so that a recycled
            // row does not keep another event's image, and the tag no longer names a pending one.
            viewHolder.layout.setTag(null);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // support older version, before Build.VERSION.SDK_INT = 16
                viewHolder.layout.setBackgroundDrawable(null);
            } else {
                // support newer version, starting from Build.VERSION.SDK_INT =
                // 16
                viewHolder.layout.setBackground(null);
            }
        }

        // fills the timer with the start parameters
        viewHolder.timer.setInitialPadding();

        // Equal ids, such as both participants missing (-1 and -1), fall back to the first two
        // participant names of the event. A recycled row may have hidden them for an earlier event.
        viewHolder.team1.setVisibility(View.VISIBLE);
        viewHolder.team2.setVisibility(View.VISIBLE);
        if (homeTeamId == awayTeamId) {
            // With fewer than two event participants there are no names to show, so both labels
            // are hidden.
            if (event.getParticipants().size() >= 2) {
                viewHolder.team1.setText(event.getParticipants().get(0).getName());
                viewHolder.team2.setText(event.getParticipants().get(1).getName());
            } else {
                viewHolder.team1.setVisibility(View.GONE);
                viewHolder.team2.setVisibility(View.GONE);
            }
        } else {
            // Ids differ only when at least one participant is present; a missing one shows an
            // empty title next to the other's.
            viewHolder.team1.setText(homeParticipant == null ? "" : homeParticipant.getTitle());
            viewHolder.team2.setText(awayParticipaint == null ? "" : awayParticipaint.getTitle());
        }

        // populates the start date label
        Date startDate = new Date(event.getStartTime().toMillis(true));
        // The label text comes from formatTimeCountdown; startDate above is used only for the
        // countdown arithmetic below.
        String strDate = formatTimeCountdown(context, event.getStartTime());
        viewHolder.date.setText(strDate);

        // Both dates are epoch millis, so a timezone or daylight-saving change between them needs
        // no correction.
        Date currentDate = new Date();

        long startDateMillis = startDate.getTime();
        long currentDateMillis = currentDate.getTime();

        // Positive while the event is ahead: a start at 10:00:00 with the clock at 09:58:30 gives
        // 90000 ms.
        long startsInMillis = startDateMillis - currentDateMillis;

        // Once the start has passed the method returns a bare View made from the application
        // context; exactly zero still returns the row with a zero timer.
        if (startsInMillis < 0) {
            return new View(BetdroidApplication.instance());
        }
        // The remaining time is set and the timer started on every bind, so a recycled row's timer
        // is given this event's value.
        viewHolder.timer.setTimeRest(startsInMillis);
        viewHolder.timer.startTimer(startsInMillis);

        // The divider is set on each bind because a recycled row may carry the previous item's
        // visibility.
        int visibility = showDivider ? View.VISIBLE : View.GONE;
        viewHolder.divider.setVisibility(visibility);

        return rootView;
    }

    /**
     * Builds a two-line label: the string_empty resource, a newline, then the start as a time in
     * the device's time format when it falls today, or as a day-month-year date otherwise. Both
     * branches share the first line, so only the second line depends on the day.
     */
    @SuppressWarnings("deprecation")
    private static String formatTimeCountdown(Context context, Time t) {

        DateFormat dateFormater = android.text.format.DateFormat.getTimeFormat(context);

        String dateTime;

        // toMillis(true) lets Time work out daylight saving itself instead of trusting its isDst
        // field.
        Date date = new Date(t.toMillis(true));

        if (DateUtils.isToday(t.toMillis(true))) {
            String emptyString = context.getResources().getString(R.string.string_empty);
            String time = dateFormater.format(date);
            dateTime = new StringBuilder(emptyString).append('\n').append(time).toString();
        } else {
            String emptyString = context.getResources().getString(R.string.string_empty);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyy");
            String dateMessage = dateFormat.format(date);
            dateTime = new StringBuilder(emptyString).append('\n').append(dateMessage).toString();
        }

        return dateTime;
    }

    /**
     * Every countdown row reports -1, so this id cannot tell rows apart.
     */
    @Override
    public int getId() {
        return -1;
    }

    @Override
    public boolean isSectionDivider() {
        return false;
    }

    /**
     * Looks up the background under a key combining both ids and the current orientation, so
     * portrait and landscape images are cached apart. On a miss the row's old background is
     * cleared at once, so the row shows none until the asynchronous build lands.
     */
    private void displayBackImage(final int hometeamID, final int awayteamID, final View view) {

        final BetdroidApplication application = BetdroidApplication.instance();
        final String cacheKey = SystemHelper.compositeHash(hometeamID, awayteamID,
                application.getResources().getConfiguration().orientation);
        Bitmap imgBack = application.getImageFromCache(cacheKey);
        // names the pair the row shows now, so an image generated for an earlier pair is not applied
        view.setTag(cacheKey);

        if (imgBack == null) {
            view.setBackgroundDrawable(null);

            generateImageAndDisplayAsync(cacheKey, hometeamID, awayteamID, view);
        } else {
            view.setBackgroundDrawable(new BitmapDrawable(application.getResources(), imgBack));
        }
    }

    /**
     * Builds the background off the main thread and stores it in the application cache under
     * cacheKey; onPostExecute then runs on the main thread and applies it only when the bitmap is
     * non-null and the view's tag still equals cacheKey. A row rebound to another pair, or to one
     * without ids (tag null), keeps its current background, while the cached image still serves
     * the next bind of this pair.
     */
    private void generateImageAndDisplayAsync(final String cacheKey, final int hometeamID, final int awayteamID,
                                              final View displayView) {
        final BetdroidApplication application = BetdroidApplication.instance();
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = FlagsHelper.getCountdownBackground(hometeamID, awayteamID);
                application.addImageToCache(cacheKey, bitmap);
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null && cacheKey.equals(displayView.getTag())) {

                    // The TransitionDrawable starts on the transparent layer and cross-fades to
                    // the image over 250 ms.
                    final ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                    final BitmapDrawable imageDrawable = new BitmapDrawable(application.getResources(), bitmap);
                    final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{colorDrawable,
                            imageDrawable});
                    displayView.setBackgroundDrawable(transitionDrawable);
                    // show image progressively
                    final int transitionTime = 250;
                    transitionDrawable.startTransition(transitionTime);
                }

            }
        }.execute((Void) null);
    }

    /**
     * Holds the row's child views, looked up once at inflate time and stored as the root's tag so
     * later binds skip findViewById.
     */
    private static class CountdownViewHolder {
        public RelativeLayout layout;
        public TextView team1;
        public TextView team2;
        public TextView date;
        public CountdownView timer;
        public View divider;

        public CountdownViewHolder(View root) {
            layout = (RelativeLayout) root.findViewById(R.id.countdown_layout);
            team1 = (TextView) root.findViewById(R.id.countdown_label_team1);
            team2 = (TextView) root.findViewById(R.id.countdown_label_team2);
            date = (TextView) root.findViewById(R.id.countdown_label_date);
            timer = (CountdownView) root.findViewById(R.id.countdown_timer);
            divider = root.findViewById(R.id.list_item_divider);
        }
    }

}
