/*
 * Reads and writes the saved city and unit through Settings.System, supplying defaults when a key
 * has never been written. It also picks the best enabled location provider and converts
 * temperatures.
 */
package helper;

import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.survivingwithandroid.weather.lib.WeatherClient;

/**
 * The saved city and temperature unit, kept as the app's own keys in Settings.System, which
 * WeatherActivity writes.
 */
public class WeatherSettings {
    private static final String KEY_LOCATION = "app.theme.poplar.christmas.fairy.weather.location";
    private static final String KEY_TEMP_UNIT = "app.theme.poplar.christmas.fairy.weather.temp_unit";

    public static String getLocation(final ContentResolver resolver) {
        final String location = Settings.System.getString(resolver, KEY_LOCATION);
        // An unset city reads as empty, which WeatherLocationPreference.getCityId also turns into
        // an empty id.
        return location == null ? "" : location;
    }

    public static void setLocation(final ContentResolver resolver, final String location) {
        Settings.System.putString(resolver, KEY_LOCATION, location);
    }

    public static String getTempUnit(final ContentResolver resolver) {
        final String unit = Settings.System.getString(resolver, KEY_TEMP_UNIT);
        // An unset unit reads as "F", the unit the served values are already in.
        return unit == null ? "F" : unit;
    }

    public static void setTempUnit(final ContentResolver resolver, final String unit) {
        Settings.System.putString(resolver, KEY_TEMP_UNIT, unit);
    }

    /**
     * The best enabled location provider, or null when none is enabled.
     */
    public static String getLocationProvider(final Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.getBestProvider(WeatherClient.createDefaultCriteria(), true);
    }

    /**
     * Turns the served Fahrenheit into Celsius when toCelsius is set.
     */
    public static int convertTemp(final int temp, final boolean toCelsius) {
        // The difference times 5 is computed in integers, then divided as a float and rounded. 59
        // gives 27*5/9 = 15, and 0 gives -160/9 = -17.8, which rounds to -18.
        return toCelsius ? Math.round((temp - 32) * 5 / 9f) : temp;
    }
}
