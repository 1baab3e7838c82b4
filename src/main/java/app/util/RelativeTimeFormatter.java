package app.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a moment relative to now: "Now" (or "Just now") within five minutes, "N minutes ago"
 * within the hour, then the time of day, "Yesterday", the weekday, the date, or the date with
 * the year.
 */
public final class RelativeTimeFormatter {
    /**
     * useJustNow picks "Just now" over "Now" for the first minutes. useShortForm leaves the time of
     * day off entries older than today.
     */
    public static String formatRelativeTime(long millis, boolean useJustNow, boolean useShortForm) {
        Context context = CyvirixApplication.instance;

        Calendar then = Calendar.getInstance(Locale.getDefault());
        then.setTimeInMillis(millis);
        Date date = new Date(millis);

        Calendar now = Calendar.getInstance(Locale.getDefault());
        now.setTimeInMillis(System.currentTimeMillis());

        // Week and day matches also require the same year.
        boolean thisYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
        boolean thisWeek = thisYear && now.get(Calendar.WEEK_OF_YEAR) == then.get(Calendar.WEEK_OF_YEAR);
        boolean thisDay = thisYear && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        boolean yesterday = (thisYear && now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR) == 1)
                // The last day of one year against the first day of the next.
                || (then.get(Calendar.DAY_OF_YEAR) == then.getActualMaximum(Calendar.DAY_OF_YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == 1 && now.get(Calendar.YEAR) == then.get(Calendar.YEAR) + 1);

        // Negative for future moments, so those count as within minutes.
        long diff = now.getTimeInMillis() - millis;
        boolean withinHour = diff < DateUtils.HOUR_IN_MILLIS;
        boolean withinMinutes = diff < 5 * DateUtils.MINUTE_IN_MILLIS;

        if (withinMinutes) {
            return context.getString(useJustNow ? R.string.label_just_now : R.string.label_now);
        }

        if (withinHour) {
            int minutes = (int) (diff / DateUtils.MINUTE_IN_MILLIS);
            return context.getResources().getQuantityString(R.plurals.label_minutes_ago, minutes, minutes);
        }

        String time = new SimpleDateFormat("h:mm a", Locale.getDefault()).format(date);
        if (thisDay) {
            return time;
        }

        String day;
        if (yesterday) {
            day = context.getString(R.string.label_yesterday);
        } else if (thisWeek) {
            day = new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
        } else if (thisYear) {
            day = new SimpleDateFormat("MMM d", Locale.getDefault()).format(date);
        } else {
            day = new SimpleDateFormat("MMM d yyyy", Locale.getDefault()).format(date);
        }

        return useShortForm ? day : day + ", " + time;
    }
}
