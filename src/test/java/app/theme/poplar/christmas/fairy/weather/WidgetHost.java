/*
 * Stands in for the launcher and the system in tests. The constructor starts the weather stub and
 * resets the provider's statics. place binds widget id 1 and sends the launcher's broadcasts, and
 * battery and locate feed in device state. run pumps the main looper, the started services and the
 * worker thread until the work they hand to each other settles. view and shown read what was last
 * pushed for id 1.
 */
package app.theme.poplar.christmas.fairy.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;

import weatherservice.WeatherServiceStub;

/**
 * The host's part under Robolectric: the launcher places the widget, the system runs the services
 * that it starts and supplies the battery and the location.
 */
public class WidgetHost {

    /** Hands the views pushed for the provider to each widget id bound to it. */
    @Implements(AppWidgetManager.class)
    public static class HostShadow extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(final ComponentName provider, final RemoteViews views) {
            // Without this, views pushed by provider name would not reach the bound id that view()
            // reads.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    final ComponentName provider = new ComponentName(app, WeatherWidgetProvider.class);
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private ServiceController<WidgetUpdateService> service;

    WidgetHost() throws Exception {
        WeatherServiceStub.start();
        // Robolectric keeps static fields from one test to the next: the process starts anew here.
        field(WeatherWidgetProvider.class, "loadState").set(null, WeatherWidgetProvider.LoadState.UNKOWN);
        field(WeatherWidgetProvider.class, "lastLocation").set(null, "");
        field(WeatherWidgetProvider.class, "clickIntentReady").set(null, false);
        field(WeatherWidgetProvider.class, "widgetBitmap").set(null, null);
        field(WeatherWidgetProvider.class, "widgetCanvas").set(null, null);
        field(helper.WeatherManager.class, "instance").set(null, null);
        // batteryLevel is public, so it is reset directly instead of by reflection.
        WeatherWidgetProvider.batteryLevel = 0;
    }

    static Field field(final Class<?> type, final String name) throws Exception {
        final Field field = type.getDeclaredField(name);
        // The reset fields are private, so access is opened before they are set or read.
        field.setAccessible(true);
        return field;
    }

    static Object state() throws Exception {
        return field(WeatherWidgetProvider.class, "loadState").get(null);
    }

    void place() {
        widgets.bindAppWidgetId(1, provider);
        // ENABLED goes before UPDATE, the order a launcher uses when the first instance is added.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));
    }

    void send(final Intent intent) {
        // Setting the component makes the broadcast explicit, so it reaches the provider.
        app.sendBroadcast(intent.setComponent(provider));
        run();
    }

    void battery(final int level, final int scale) {
        // The broadcast is sent sticky, so a battery receiver registered afterwards still gets
        // this level at once.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
        run();
    }

    void locate(final double lat, final double lon) {
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        run();
    }

    /** Runs what is pending: broadcasts, the services started, the widget's worker thread. */
    void run() {
        // Three rounds are run because each stage can queue work for another. A broadcast starts
        // the service, the service posts to the worker, and the worker can post back to the main
        // thread or start the service again. Work queued after the last round waits for the next
        // call.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                // The service is created once and reused, as the system keeps one instance, so its
                // receivers are registered only once.
                if (service == null) {
                    service = Robolectric.buildService(WidgetUpdateService.class, started).create();
                }
                service.withIntent(started).startCommand(0, 0);
            }
            shadowOf(WidgetUpdateService.worker.getLooper()).idle();
        }
    }

    View view() {
        return widgets.getViewFor(1);
    }

    Bitmap shown() {
        // Assumes the views put a bitmap on widget_3.
        return ((BitmapDrawable) ((ImageView) view().findViewById(R.id.widget_3)).getDrawable()).getBitmap();
    }

    /** The centre of the weather icon, drawn at half size 35% down the 524-px background, 30 px in. */
    int iconColour() {
        return shown().getPixel(30 + 262, 30 + 183 - 3 + 40);
    }
}
