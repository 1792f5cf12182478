/*
 * Keeps the widget current as a long-running started service. It registers for clock and battery
 * broadcasts in onCreate and drops them in onDestroy, and turns each broadcast or start command
 * into a task on one shared worker thread. start only creates the service, and requestUpdate
 * rebuilds and publishes the views. The alarm's reload intent goes through updateBatteryLevel with
 * true and the last stored batteryLevel. Because every task runs on the same looper, redraws,
 * reloads and city searches never overlap.
 */
package app.theme.poplar.christmas.fairy.weather;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

/**
 * Redraws the widget each minute, on a change of time, date or time zone and on a battery change,
 * and reloads the weather when WidgetScheduler's alarm starts it.
 */
public class WidgetUpdateService extends Service {
    public static final String ACTION_UPDATE = "app.theme.poplar.christmas.fairy.weather.action.UPDATE";
    public static final String ACTION_RELOAD_WEATHER = "app.theme.poplar.christmas.fairy.weather.action.RELOAD_WEATHER";

    /**
     * The one thread of the widget's work, since WeatherLib's client blocks while it reads.
     */
    public static final Handler worker = createWorker();

    private static Handler createWorker() {
        final HandlerThread thread = new HandlerThread("WidgetUpdateService");
        thread.start();
        return new Handler(thread.getLooper());
    }

    /**
     * ACTION_TIME_TICK is only delivered to receivers registered at run time, which is why these
     * receivers are registered in onCreate.
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            worker.post(() -> WeatherWidgetProvider.refreshWidget(WidgetUpdateService.this));
        }
    };

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The level is turned into a percentage of the scale: level 40 on a scale of 50 gives
            // 80.
            final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            worker.post(() -> WeatherWidgetProvider.onBatteryChanged(WidgetUpdateService.this,
                    level * 100 / scale));
        }
    };

    public static void start(final Context context) {
        context.startService(new Intent(context, WidgetUpdateService.class));
    }

    public static void requestUpdate(final Context context) {
        context.startService(new Intent(context, WidgetUpdateService.class).setAction(ACTION_UPDATE));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeFilter.addAction(Intent.ACTION_DATE_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(timeReceiver, timeFilter);
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A sticky restart can deliver a null intent. It then matches neither action, and the
        // service only keeps its receivers registered.
        final String action = intent == null ? null : intent.getAction();
        if (ACTION_UPDATE.equals(action)) {
            worker.post(() -> WeatherWidgetProvider.publishViews(this, WeatherWidgetProvider.createViews(this)));
        } else if (ACTION_RELOAD_WEATHER.equals(action)) {
            worker.post(() -> WeatherWidgetProvider.updateBatteryLevel(this, true,
                    WeatherWidgetProvider.batteryLevel));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(timeReceiver);
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
