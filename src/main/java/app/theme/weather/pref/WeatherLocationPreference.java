/*
 * Lets the user type a city name, looks it up through the shared weather client on the widget's
 * worker thread, and saves the first match. The result comes back through the CityEventListener
 * methods. On success the location is written, the widget is refreshed and the new summary is
 * posted to the main thread. Every kind of failure ends in onCityListRetrieved(null) and a toast.
 * getCityId reads the id back out of a saved value.
 */
package app.theme.weather.pref;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Toast;

import app.theme.poplar.christmas.fairy.weather.R;
import app.theme.poplar.christmas.fairy.weather.WeatherWidgetProvider;
import app.theme.poplar.christmas.fairy.weather.WidgetUpdateService;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.ApiKeyRequiredException;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import helper.WeatherManager;
import helper.WeatherSettings;

import java.util.List;

/**
 * The saved city: the user types a name, and the first city that the weather service finds is
 * saved as "id|name" where WeatherSettings reads it.
 */
public class WeatherLocationPreference extends EditTextPreference implements WeatherClient.CityEventListener {
    private static final String SEPARATOR = "|";
    /**
     * Toasts and summary changes must run on the main thread, while the search itself runs on the
     * worker.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public WeatherLocationPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final String location = WeatherSettings.getLocation(context.getContentResolver());
        // For "2988507|Paris" this shows "Paris". With no separator, indexOf gives -1, so the
        // whole value is shown, even when it is empty.
        setSummary(location.substring(location.indexOf(SEPARATOR) + 1));
    }

    public static String getCityId(final String location) {
        if (TextUtils.isEmpty(location)) {
            return "";
        }
        final int end = location.indexOf(SEPARATOR);
        // For "2988507|Paris" this returns "2988507". A value without a separator is taken as the
        // id itself.
        return end < 0 ? location : location.substring(0, end);
    }

    @Override
    protected void onDialogClosed(final boolean positiveResult) {
        if (positiveResult) {
            search(getEditText().getText().toString().trim());
        }
    }

    /**
     * Searches the city on the widget's worker thread, as the client blocks.
     */
    public void search(final String name) {
        WidgetUpdateService.worker.post(() -> {
            final WeatherClient client = WeatherManager.getInstance(getContext()).getClient();
            try {
                // A missing client or a blank name skips the request and falls through to the
                // not-found path.
                if (client != null && !TextUtils.isEmpty(name)) {
                    client.searchCity(name, this);
                    return;
                }
            } catch (final ApiKeyRequiredException e) {
                // Told as no city found, below.
            }
            onCityListRetrieved(null);
        });
    }

    @Override
    public void onCityListRetrieved(final List<City> cities) {
        if (cities == null || cities.isEmpty()) {
            main.post(() -> Toast.makeText(getContext(), R.string.city_not_found, Toast.LENGTH_SHORT).show());
            return;
        }
        final City city = cities.get(0);
        // Only the first match is kept. It is saved before the widget refresh so that the refresh
        // sees the new city.
        WeatherSettings.setLocation(getContext().getContentResolver(), city.getId() + SEPARATOR + city.getName());
        WeatherWidgetProvider.refreshWidget(getContext().getApplicationContext());
        main.post(() -> setSummary(city.getName()));
    }

    @Override
    public void onWeatherError(final WeatherLibException e) {
        onCityListRetrieved(null);
    }

    @Override
    public void onConnectionError(final Throwable t) {
        onCityListRetrieved(null);
    }
}
