/*
 * Sets and clears an hourly, inexact alarm that starts WidgetUpdateService with the reload action.
 */
package helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import app.theme.poplar.christmas.fairy.weather.WidgetUpdateService;

/**
 * The periodic weather reload while widgets are placed.
 */
public class WidgetScheduler {
    private static final long INTERVAL = AlarmManager.INTERVAL_HOUR;

    public static void schedule(final Context context) {
        // ELAPSED_REALTIME does not wake the device, and the first reload comes one interval after
        // scheduling, not at once.
        alarmManager(context).setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + INTERVAL, INTERVAL, reloadIntent(context));
    }

    public static void cancel(final Context context) {
        alarmManager(context).cancel(reloadIntent(context));
    }

    private static AlarmManager alarmManager(final Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent reloadIntent(final Context context) {
        final Intent intent = new Intent(context, WidgetUpdateService.class)
                .setAction(WidgetUpdateService.ACTION_RELOAD_WEATHER);
        // schedule and cancel both build an equal pending intent with request code 0. That lets
        // cancel find the alarm, and a second schedule replaces the first.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
