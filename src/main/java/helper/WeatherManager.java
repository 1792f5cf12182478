/*
 * Holds the weather state for the whole process. The first getInstance call fixes the application
 * context, and getClient builds the OpenWeatherMap client on first use with the shared config. The
 * weather callbacks store the latest current weather and forecast here, for the widget and
 * WeatherActivity to read.
 */
package helper;

import android.content.Context;

import com.survivingwithandroid.weather.lib.StandardHttpClient;
import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.WeatherProviderInstantiationException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapProviderType;

/**
 * Holds the one weather client of the process and the weather that its callbacks hand back.
 */
public class WeatherManager {
    private static WeatherManager instance;

    private final Context context;
    private final WeatherConfig config = new WeatherConfig();
    private WeatherClient client;
    private CurrentWeather currentWeather;
    private WeatherForecast forecast;

    private WeatherManager(final Context context) {
        this.context = context;
    }

    public static synchronized WeatherManager getInstance(final Context context) {
        if (instance == null) {
            // Only the application context is kept, so the static instance holds no activity or
            // service.
            instance = new WeatherManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The OpenWeatherMap client over plain http, or null when the library can't build it.
     */
    public synchronized WeatherClient getClient() {
        // The client is built lazily under the lock, so concurrent callers share one client.
        if (client == null) {
            try {
                client = new WeatherClient.ClientBuilder().attach(context)
                        .httpClient(StandardHttpClient.class)
                        .provider(new OpenweathermapProviderType())
                        .config(config)
                        .build();
            } catch (final WeatherProviderInstantiationException e) {
                // The field stays null, so the next call tries to build the client again.
                return null;
            }
        }
        return client;
    }

    /**
     * Hands out the same object that the client was built with.
     */
    public WeatherConfig getConfig() {
        return config;
    }

    /**
     * Null until the first successful load in this process.
     */
    public CurrentWeather getCurrentWeather() {
        return currentWeather;
    }

    public void setCurrentWeather(final CurrentWeather currentWeather) {
        this.currentWeather = currentWeather;
    }

    /**
     * Null until a forecast arrives; until then WeatherActivity shows its single "none" row.
     */
    public WeatherForecast getForecast() {
        return forecast;
    }

    public void setForecast(final WeatherForecast forecast) {
        this.forecast = forecast;
    }
}
