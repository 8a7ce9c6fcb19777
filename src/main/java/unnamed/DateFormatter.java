/*
 * Turns start and end timestamps into readable event time labels, using the device's default
 * locale and time zone. formatEventTimeRange swaps the date for localized today or tomorrow words
 * where they apply. formatDateRange always prints the date but shows only one date for short
 * ranges. Both decide by comparing calendar days.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateUtils;

import app.EvmeBex.WorldAroundMe.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    /**
     * 86,400,000 ms, a fixed length rather than a calendar day.
     */
    private static final int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * Formats the start and end timestamps of an event.
     */
    public static String formatEventTimeRange(Context p_context, long p_startDate, long p_endDate) {
        String l_eventTimeLabel;

        SimpleDateFormat l_dateFormat = null;
        Date l_startDate = new Date(p_startDate);
        Date l_endDate = new Date(p_endDate);

        boolean l_isToday = DateUtils.isToday(p_startDate);
        long l_now = System.currentTimeMillis();
        // An event already in progress counts as today even if it began on an earlier day. In that
        // case the label shows the today word with the original start time.
        boolean l_isIncurring = p_startDate < l_now
                && l_now < p_endDate;

        // Separate label
        if (l_isIncurring || l_isToday) {
            // Example: a start of 14:00 today and an end of 16:00 give the today string followed
            // by ", 14:00 - 16:00".
            l_eventTimeLabel = p_context.getString(R.string.events_date_today) +
                    new SimpleDateFormat(", HH:mm", Locale.getDefault()).format(l_startDate);
        } else if (isTomorrow(l_startDate)) {
            l_eventTimeLabel = p_context.getString(R.string.events_date_tomorrow) +
                    new SimpleDateFormat(", HH:mm", Locale.getDefault()).format(l_startDate);
        } else {
            // Any other day shows day of month and full localized month name, then the start time.
            l_dateFormat = new SimpleDateFormat("dd MMMM, HH:mm", Locale.getDefault());
            l_eventTimeLabel = l_dateFormat.format(l_startDate);
        }

        Log.i("start: %s", l_eventTimeLabel);

        // Only the end time is appended, never the end date, so a multi-day event reads as one day
        // with a time range.
        l_dateFormat = new SimpleDateFormat(" - HH:mm", Locale.getDefault());

        Log.i("end: %s", l_dateFormat.format(l_endDate));

        l_eventTimeLabel += l_dateFormat.format(l_endDate);

        return l_eventTimeLabel;
    }

    /**
     * Formats the start and end timestamps of an event.
     */
    public static String formatDateRange(long p_startDate, long p_endDate) {
        SimpleDateFormat l_dateFormat = null;
        Date l_startDate = new Date(p_startDate);
        Date l_endDate = new Date(p_endDate);

        // Format description
        l_dateFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());
        String l_dateDescription = l_dateFormat.format(l_startDate);
        // The end date is added only when the days differ and the span exceeds 24 hours. So 22:00
        // to 02:00 the next day prints one date and "22:00 - 02:00", while a three-day event
        // prints both dates.
        if (!isSameDay(l_startDate, l_endDate)
                && (p_endDate - p_startDate) > ONE_DAY_MILLIS) {
            l_dateDescription += " - ";
            l_dateDescription += l_dateFormat.format(l_endDate);
        }

        // Format hour
        l_dateDescription += ", ";
        l_dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        l_dateDescription += l_dateFormat.format(l_startDate);

        // Format end date
        l_dateDescription += " - ";
        l_dateDescription += l_dateFormat.format(l_endDate);

        return l_dateDescription;
    }

    /**
     * Determines if start and end date occur on the same day.
     */
    private static boolean isSameDay(Date p_startDate, Date p_endDate) {
        Calendar l_calendar1 = Calendar.getInstance();
        Calendar l_calendar2 = Calendar.getInstance();
        l_calendar1.setTime(p_startDate);
        l_calendar2.setTime(p_endDate);
        return (l_calendar1.get(Calendar.YEAR) == l_calendar2.get(Calendar.YEAR) &&
                l_calendar1.get(Calendar.DAY_OF_YEAR) == l_calendar2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Determines if a date occurs the day after the current day.
     */
    private static boolean isTomorrow(Date p_startDate) {
        Calendar l_calendar1 = Calendar.getInstance();
        Calendar l_calendar2 = Calendar.getInstance();
        l_calendar1.setTime(p_startDate);
        // Tomorrow means the calendar day that contains the instant exactly 24 hours from now.
        l_calendar2.setTime(new Date(System.currentTimeMillis() + ONE_DAY_MILLIS));
        return (l_calendar1.get(Calendar.YEAR) == l_calendar2.get(Calendar.YEAR) &&
                l_calendar1.get(Calendar.DAY_OF_YEAR) == l_calendar2.get(Calendar.DAY_OF_YEAR));
    }

}
