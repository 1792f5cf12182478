/*
 * Renders the weather widget through a WidgetHost under Robolectric and checks the resulting
 * bitmap pixels, the alarms held by AlarmManager, the provider's static fields and the clock
 * view's click listener. The tests set time by replacing the default time zone, so setClock must
 * run before place() or before a tick is sent for the drawn hands to match it.
 */
package app.theme.poplar.christmas.fairy.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.AlarmClock;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import helper.DisplayUtils;

/** Placing the widget, the clock, the battery, the schedule and the clock tap. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.HostShadow.class)
public class WidgetTest {
    private WidgetHost host;

    @Before
    public void setUp() throws Exception {
        host = new WidgetHost();
    }

    /** The wall clock can't be set here, so a time zone puts the local time at hour:minute:30. */
    static void setClock(final int hour, final int minute) {
        final long day = 24 * 3600_000L;
        // Java's % keeps the sign, so this is the gap from the current UTC time of day to the
        // wanted local time, within one day either way. For example, wanting 15:00:30 (54,030,000
        // ms) at 23:00 UTC (82,800,000 ms) gives -28,770,000 ms, and local time becomes 15:00:30.
        long offset = (hour * 3600_000L + minute * 60_000L + 30_000L - System.currentTimeMillis() % day) % day;
        // Of the two offsets that give the same local time, keeps the one within half a day of
        // UTC, which also fits the int cast below. The 30 seconds leave half a minute before the
        // drawn minute can go stale.
        offset += offset > day / 2 ? -day : offset <= -day / 2 ? day : 0;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
    }

    /** The hour hand is white, the minute hand amber; the pivot is 13% down the background. */
    private boolean handAt(final int colour, final int dx, final int dy) {
        // dx and dy are measured from the hands' pivot in bitmap pixels, with positive dx to the
        // right and positive dy downward.
        return host.shown().getPixel(30 + 262 - 3 + dx, 30 + 68 + dy) == colour;
    }

    @Test
    public void placingDrawsTheWidgetAndSchedulesUntilRemoved() {
        host.place();
        // The background is 524/1080 of the screen width, capped at 524 dp, plus 10 dp on every
        // side. On a 1080 px screen at density 1 that is 524 + 20 = 544.
        final int side = Math.min(DisplayUtils.getScreenWidth() * 524 / 1080, DisplayUtils.dpToPx(524))
                + 2 * DisplayUtils.dpToPx(10);
        final Bitmap shown = host.shown();
        assertEquals(side, shown.getWidth());
        assertEquals(side, shown.getHeight());
        assertEquals(0xFF1E2A44, shown.getPixel(40, 40));
        final AlarmManager alarms = host.app.getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // Disabling the widget must cancel the one alarm that placing it scheduled.
        host.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void minuteTickMovesTheMinuteHand() throws Exception {
        setClock(15, 0);
        host.place();
        setClock(15, 15);
        // The zone has moved 15 minutes since placing, so the minute hand moves only if this tick
        // causes a redraw.
        host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        host.run();
        // At a quarter past, the minute hand points to 3 o'clock, which puts amber 40 px right of
        // the pivot.
        assertTrue(handAt(0xFFFFB300, 40, 0));
        // Each hand's save is restored, so the shared canvas ends each render at its base level.
        assertEquals(1, ((Canvas) WidgetHost.field(WeatherWidgetProvider.class, "widgetCanvas").get(null)).getSaveCount());
    }

    @Test
    public void handAnglesIn24And12HourMode() {
        setClock(21, 30);
        // Both settings must yield the same hand positions, because the dial is 12-hour: 21:30
        // gives (21 mod 12 + 30/60) × 30 = 285 degrees.
        for (final String mode : new String[] {"24", "12"}) {
            Settings.System.putString(host.app.getContentResolver(), Settings.System.TIME_12_24, mode);
            host.place();
            // 9:30: the hour hand at 285 degrees, a little above 9 o'clock, the minute hand down.
            assertTrue(mode, handAt(0xFFFFFFFF, -30, -8));
            assertTrue(mode, handAt(0xFFFFB300, 0, 50));
        }
    }

    @Test
    public void batteryChangeShowsPercentAndBucket() {
        host.place();
        // A level of 70 on a scale of 200 is 35 percent, which the provider stores in
        // batteryLevel.
        host.battery(70, 200);
        assertEquals(35, WeatherWidgetProvider.batteryLevel);
        // The bar starts 25% in and 70% down; battery3_40 fills 80 of its 200 px.
        assertEquals(0xFF43A047, host.shown().getPixel(30 + 131 + 79, 30 + 366 + 30));
        // Pixel 79 is the last filled one and pixel 81 lies just past the 80 px fill, so the bar
        // shows the 40 percent bucket, not an exact 35.
        assertEquals(0xFF555555, host.shown().getPixel(30 + 131 + 81, 30 + 366 + 30));
    }

    @Test
    public void clockTapOpensAnInstalledClockAppOrNothing() throws Exception {
        host.place();
        assertFalse(host.view().findViewById(R.id.widget_clock_3).hasOnClickListeners());
        final ResolveInfo clock = new ResolveInfo();
        clock.activityInfo = new ActivityInfo();
        clock.activityInfo.packageName = "clock.app";
        // A clock click listener appears only once some activity resolves ACTION_SHOW_ALARMS.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(AlarmClock.ACTION_SHOW_ALARMS), clock);
        new WidgetHost().place();
        assertTrue(host.view().findViewById(R.id.widget_clock_3).hasOnClickListeners());
    }
}
