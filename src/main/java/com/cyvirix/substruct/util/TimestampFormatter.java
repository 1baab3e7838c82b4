/*
 * Turns an epoch-millisecond timestamp into display text relative to the current time, using the
 * application context unless one is passed in. Boolean options read from an OptionalHashMap choose
 * between relative wording and calendar formats. Calendar fields of the timestamp and of now, in
 * the default locale and time zone, decide whether it falls today, yesterday, this week or this
 * year, and the first matching case picks the format.
 */
package com.cyvirix.substruct.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.cyvirix.android.CyvirixApplication;
import com.cyvirix.substruct.collections.OptionalHashMap;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimestampFormatter {
    public static String formatTimestamp(long milliseconds) {
        // An empty option map leaves every setting at its default: relative time on, long form,
        // use_just_now off.
        return formatTimestampInContext(CyvirixApplication.instance, milliseconds, new OptionalHashMap<String, Boolean>());
    }

    public static String formatTimestampWithOptions(long milliseconds, OptionalHashMap<String, Boolean> options) {
        return formatTimestampInContext(CyvirixApplication.instance, milliseconds, options);
    }

    public static String formatTimestampInContext(Context context, long milliseconds, OptionalHashMap<String, Boolean> options) {
        // Get settings
        boolean shouldUseRelativeTime = options.getOrElse("use_relative_time", true);
        boolean useShortForm = options.getOrElse("use_short_form", false);
        boolean shouldUseJustNow = options.getOrElse("use_just_now", false);

        // Get the remote time
        Calendar remoteTimestamp = Calendar.getInstance(Locale.getDefault());
        remoteTimestamp.setTimeInMillis(milliseconds);

        Date remoteDate = new Date(milliseconds);

        // Get "Now"
        Calendar now = Calendar.getInstance(Locale.getDefault());
        now.setTimeInMillis(System.currentTimeMillis());

        // Check if the year and week of the year match up
        boolean thisYear = now.get(Calendar.YEAR) == remoteTimestamp.get(Calendar.YEAR);
        // Week numbers follow the default locale's first day of week, and the same-year check
        // stops an equal week number from another year from matching.
        boolean thisWeek = (now.get(Calendar.WEEK_OF_YEAR) == remoteTimestamp.get(Calendar.WEEK_OF_YEAR)) && thisYear;
        boolean thisDay = (now.get(Calendar.DAY_OF_YEAR) == remoteTimestamp.get(Calendar.DAY_OF_YEAR)) && thisYear;

        // Time difference and "yesterday" checks, including across the new year
        long diff = (now.getTimeInMillis() - remoteTimestamp.getTimeInMillis());
        // A plain day-of-year difference only works inside one year; the border case covers the
        // last day of a year followed by day 1 of the next, with getActualMaximum handling both
        // 365- and 366-day years.
        boolean yesterday = ((now.get(Calendar.DAY_OF_YEAR) - remoteTimestamp.get(Calendar.DAY_OF_YEAR)) == 1) && thisYear;
        boolean nearNewYearBorder = ((remoteTimestamp.get(Calendar.DAY_OF_YEAR) == remoteTimestamp.getActualMaximum(Calendar.DAY_OF_YEAR)) &&
                (now.get(Calendar.DAY_OF_YEAR) == 1) && (now.get(Calendar.YEAR) == (remoteTimestamp.get(Calendar.YEAR) + 1)));
        boolean definitelyYesterday = (yesterday || nearNewYearBorder);

        // A timestamp later than now gives a negative diff and therefore lands in the
        // within-minutes case.
        boolean withinHour = diff < DateUtils.HOUR_IN_MILLIS;
        boolean withinMinutes = withinHour && diff < (5 * DateUtils.MINUTE_IN_MILLIS);

        String displayValue;
        // Check how we should display it
        if (withinMinutes && shouldUseRelativeTime) {
            if (shouldUseJustNow) {
                displayValue = context.getString(2131165524);
            } else {
                displayValue = context.getString(2131165426);
            }
        } else if (withinHour && shouldUseRelativeTime) {
            // The long division truncates before Math.ceil runs, so 12.5 minutes (750000 ms) gives
            // 12; values here range from 5 to 59.
            int diffMinutes = (int) Math.ceil(diff / DateUtils.MINUTE_IN_MILLIS);

            // diffMinutes both chooses the plural form and fills the format argument.
            displayValue = context.getResources().getQuantityString(2131230725, diffMinutes, diffMinutes);
        } else {
            Joiner joiner = Joiner.forSeparator(", ");
            // Twelve-hour clock with AM/PM marker, such as 3:05 PM, in the default locale.
            String formatted_time = new SimpleDateFormat("h:mm a").format(remoteDate);

            // Checks run from newest to oldest, so yesterday wins over this week when both hold;
            // short form affects every branch but today, which always shows only the time.
            if (thisDay) {
                displayValue = formatted_time;
            } else if (definitelyYesterday) {
                String yesterdayText = context.getString(2131165461);
                // Long form gives "label, time" through the comma joiner.
                displayValue = useShortForm ? yesterdayText : joiner.join(yesterdayText, formatted_time);
            } else if (thisWeek) {
                String formatted_day = new SimpleDateFormat("EEEE").format(remoteDate);
                displayValue = useShortForm ? formatted_day : joiner.join(formatted_day, formatted_time);
            } else if (thisYear) {
                String formatted_day = new SimpleDateFormat("MMM d").format(remoteDate);
                displayValue = useShortForm ? formatted_day : joiner.join(formatted_day, formatted_time);
            } else {
                // Older years add a four-digit year after the abbreviated month and day.
                String formatted_day = new SimpleDateFormat("MMM d yyyy").format(remoteDate);
                displayValue = useShortForm ? formatted_day : joiner.join(formatted_day, formatted_time);
            }
        }

        return displayValue;
    }
}
