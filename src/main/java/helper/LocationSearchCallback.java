/*
 * Handles the cities found near the device's position. It asks WeatherWidgetProvider for the
 * weather of the first city by its id. An empty result or any error ends the load as failed and
 * refreshes the widget.
 */
package helper;

import android.content.Context;

import app.theme.poplar.christmas.fairy.weather.WeatherWidgetProvider;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

/**
 * Loads the weather of the first city found near the device, or marks the load as failed.
 */
public class LocationSearchCallback implements WeatherClient.CityEventListener {
    private final Context context;

    public LocationSearchCallback(final Context context) {
        this.context = context;
    }

    @Override
    public void onCityListRetrieved(final List<City> cities) {
        if (cities == null || cities.isEmpty()) {
            fail();
        } else {
            WeatherWidgetProvider.requestWeather(context, cities.get(0).getId());
        }
    }

    @Override
    public void onWeatherError(final WeatherLibException e) {
        fail();
    }

    @Override
    public void onConnectionError(final Throwable t) {
        fail();
    }

    private void fail() {
        // The state is set before the refresh, so the refreshed widget sees FAILED.
        WeatherWidgetProvider.setLoadState(WeatherWidgetProvider.LoadState.FAILED);
        WeatherWidgetProvider.refreshWidget(context);
    }
}
