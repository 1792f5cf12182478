/*
 * One shared formatter holds a pattern for each time field plus one captured instant. Callers set
 * the patterns, call refresh to capture the time and update to pick up the locale, then read the
 * fields. Every getter formats the same captured instant, so hour and minute always agree, even
 * across a minute boundary.
 */
package helper;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the fields of the current time with the patterns that the widget sets.
 */
public class ClockFormatter {
    private static final ClockFormatter instance = new ClockFormatter();

    private String hourPattern = "HH";
    private String minutePattern = "mm";
    private String monthPattern = "MMM";
    private String dayPattern = "dd";
    private String yearPattern = "yyyy";
    private String weekPattern = "EEE";
    /**
     * The day-of-week name has its own locale, which only setWeekFormat changes; update leaves it
     * alone.
     */
    private Locale weekLocale = Locale.getDefault();
    private Locale locale = Locale.getDefault();
    private Date now = new Date();

    public static ClockFormatter getInstance() {
        return instance;
    }

    public void setTimeFormat(final String hour, final String minute) {
        hourPattern = hour;
        minutePattern = minute;
    }

    public void setDateFormat(final String month, final String day, final String year) {
        monthPattern = month;
        dayPattern = day;
        yearPattern = year;
    }

    public void setWeekFormat(final String pattern, final Locale locale) {
        weekPattern = pattern;
        weekLocale = locale;
    }

    /**
     * Applies the patterns in the current locale.
     */
    public void update(final Context context) {
        // Only the default locale is read here; the context is not used.
        locale = Locale.getDefault();
    }

    public void refresh() {
        now = new Date();
    }

    /**
     * Formats the time of the last refresh in the current time zone.
     */
    private String format(final String pattern, final Locale locale) {
        // A new formatter is built for each call, so no SimpleDateFormat is shared between calls.
        // With "HH" at 9:05 pm this gives "21".
        return new SimpleDateFormat(pattern, locale).format(now);
    }

    public String getHour() {
        return format(hourPattern, locale);
    }

    public String getMinute() {
        return format(minutePattern, locale);
    }

    public String getYear() {
        return format(yearPattern, locale);
    }

    public String getDay() {
        return format(dayPattern, locale);
    }

    public String getMonth() {
        return format(monthPattern, locale);
    }

    public String getWeek() {
        return format(weekPattern, weekLocale);
    }
}
