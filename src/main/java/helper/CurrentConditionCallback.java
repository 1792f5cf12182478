/*
 * Receives the current-weather result from the client. A success stores the weather in
 * WeatherManager, and both success and failure set the widget's load state and publish freshly
 * built views.
 */
package helper;

import android.content.Context;

import app.theme.poplar.christmas.fairy.weather.WeatherWidgetProvider;
import app.theme.poplar.christmas.fairy.weather.WeatherWidgetProvider.LoadState;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;

/**
 * Keeps the current weather and redraws the widget, or marks the load as failed.
 */
public class CurrentConditionCallback implements WeatherClient.WeatherEventListener {
    private final Context context;

    public CurrentConditionCallback(final Context context) {
        this.context = context;
    }

    @Override
    public void onWeatherRetrieved(final CurrentWeather weather) {
        WeatherManager.getInstance(context).setCurrentWeather(weather);
        redraw(LoadState.SUCESSED);
    }

    @Override
    public void onWeatherError(final WeatherLibException e) {
        // The earlier weather stays in WeatherManager; only the load state changes.
        redraw(LoadState.FAILED);
    }

    @Override
    public void onConnectionError(final Throwable t) {
        redraw(LoadState.FAILED);
    }

    private void redraw(final LoadState state) {
        // The state and the weather are set before createViews, so the views are built from them.
        WeatherWidgetProvider.setLoadState(state);
        WeatherWidgetProvider.publishViews(context, WeatherWidgetProvider.createViews(context));
    }
}
