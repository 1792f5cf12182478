/*
 * Listens for the forecast result. A success replaces the forecast stored in WeatherManager, which
 * WeatherActivity reads the next time it builds its list.
 */
package helper;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

/**
 * Keeps the forecast for WeatherActivity. On an error the last forecast loaded stays.
 */
public class ForecastCallback implements WeatherClient.ForecastWeatherEventListener {
    private final Context context;

    public ForecastCallback(final Context context) {
        this.context = context;
    }

    @Override
    public void onWeatherRetrieved(final WeatherForecast forecast) {
        WeatherManager.getInstance(context).setForecast(forecast);
    }

    @Override
    public void onWeatherError(final WeatherLibException e) {
    }

    @Override
    public void onConnectionError(final Throwable t) {
    }
}
