/*
 * Resolves the show-alarms intent first, and wraps it in a pending intent only when some activity
 * can handle it.
 */
package helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

/**
 * Builds the tap action of the clock area.
 */
public class ClockClickIntents {

    /**
     * Opens an installed clock or alarm app, or returns null where none is installed.
     */
    public static PendingIntent create(final Context context) {
        final Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        // Without this check the tap would fire an intent that no app handles, so callers get null
        // instead.
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return null;
        }
        return PendingIntent.getActivity(context, 0, intent, 0);
    }
}
