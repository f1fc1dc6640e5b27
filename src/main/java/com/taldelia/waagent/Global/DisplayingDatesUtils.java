/*
 * Formats millisecond timestamps for display as a word for today or yesterday, a locale medium
 * date, or a 24-hour clock time. The day-relative methods compare calendar days through isSameDay
 * using the default Calendar. The result therefore follows the device's time zone and can change
 * as the current time passes midnight. getCompleteDateAndTime and getDateAsTodayTimeOrDay combine
 * these pieces.
 */
package com.taldelia.waagent.Global;

import android.content.Context;
import android.text.format.DateUtils;

import com.taldelia.waagent.R;
import com.taldelia.waagent.waRemovedFeature.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens show them, in the device's locale and time zone.
 */
public class DisplayingDatesUtils {

    /**
     * The calendar day: "Today", "Yesterday" or the date, the same text for any time of that day.
     */
    public static String getDateAsDay(Context context, long timeStamp) {
        if (isSameDay(timeStamp, System.currentTimeMillis())) {
            return context.getString(R.string.today_text);
        }
        // Going back one day of milliseconds lands inside yesterday. For example, at 00:30 today
        // it points at 00:30 yesterday, which shares its year and day of year with a timestamp
        // from 23:50 yesterday.
        if (isSameDay(timeStamp, System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)) {
            return context.getString(R.string.yesterday_text);
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(timeStamp));
    }

    /**
     * Compares the year and the day of year instead of a millisecond gap. So 23:59 and 00:01 the
     * next morning count as different days, while day 5 of two different years also stays apart.
     */
    private static boolean isSameDay(long first, long second) {
        Calendar firstDay = Calendar.getInstance();
        firstDay.setTimeInMillis(first);
        Calendar secondDay = Calendar.getInstance();
        secondDay.setTimeInMillis(second);
        return firstDay.get(Calendar.YEAR) == secondDay.get(Calendar.YEAR)
                && firstDay.get(Calendar.DAY_OF_YEAR) == secondDay.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * HH is the 24-hour field, so 3 p.m. always reads 15:00, whatever the locale's usual clock.
     */
    public static String getTimeInsideDate(long timeStamp) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(timeStamp);
    }

    public static String getCompleteDateAndTime(Context context, long timeStamp) {
        return getDateAsDay(context, timeStamp) + " " + getTimeInsideDate(timeStamp);
    }

    /**
     * The time for today, else the day.
     */
    public static String getDateAsTodayTimeOrDay(Context context, long timeStamp) {
        if (isSameDay(timeStamp, System.currentTimeMillis())) {
            return getTimeInsideDate(timeStamp);
        }
        return getDateAsDay(context, timeStamp);
    }

    public static String getDateFromTimeStampUntilMS(long timeStamp) {
        return new SimpleDateFormat("dd-MM-yy HH:mm:ss.SSS", Locale.getDefault()).format(timeStamp);
    }

    public static String getDateFromTimeStampUntilSeconds(long timeStamp) {
        return Utils.getDateFromTimeStampUntilSeconds(timeStamp);
    }
}
