/*
 * Shows the temperature-unit setting and a forecast list built from the forecast that
 * WeatherManager keeps in memory. onCreate loads the preference screen and hooks the unit list, so
 * a new unit is saved, pushed to the widget and shown in the list; it then draws the list once
 * with the saved unit. showForecast rebuilds the category from nothing on every call, and addItem
 * adds one row to it.
 */
package app.theme.poplar.christmas.fairy.weather;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.survivingwithandroid.weather.lib.model.DayForecast;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

import helper.WeatherManager;
import helper.WeatherSettings;

/**
 * Where the user saves the city, picks the temperature unit and sees the 3-day forecast.
 */
public class WeatherActivity extends PreferenceActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.weather_preferences);
        // Returning true lets the list preference store the new value as well. The value is passed
        // in explicitly because the preference still holds the old one while this listener runs.
        findPreference(getString(R.string.pref_key_temp_unit)).setOnPreferenceChangeListener(
                (preference, unit) -> {
                    // The unit is saved before the widget update is requested, so the redraw reads
                    // the new unit.
                    WeatherSettings.setTempUnit(getContentResolver(), (String) unit);
                    WidgetUpdateService.requestUpdate(this);
                    showForecast((String) unit);
                    return true;
                });
        showForecast(WeatherSettings.getTempUnit(getContentResolver()));
    }

    private void showForecast(final String unit) {
        final PreferenceCategory category = (PreferenceCategory) findPreference("pref_key_forecast");
        category.removeAll();
        final WeatherForecast forecast = WeatherManager.getInstance(this).getForecast();
        if (forecast == null || forecast.getForecast().isEmpty()) {
            addItem(category, getString(R.string.forecast_none), null);
            return;
        }
        // Any unit other than "C" shows the served Fahrenheit unchanged. For example, a max of
        // 59.7 is cut to 59 by the cast and shows as 15 in Celsius.
        final boolean isCelsius = unit.equals("C");
        for (final DayForecast day : forecast.getForecast()) {
            final int low = WeatherSettings.convertTemp((int) day.forecastTemp.min, isCelsius);
            final int high = WeatherSettings.convertTemp((int) day.forecastTemp.max, isCelsius);
            addItem(category, day.getStringDate(), getString(R.string.forecast_day,
                    day.weather.currentCondition.getDescr(), low, high, unit));
        }
    }

    private void addItem(final PreferenceCategory category, final String title, final String summary) {
        final Preference item = new Preference(this);
        item.setTitle(title);
        item.setSummary(summary);
        category.addPreference(item);
    }
}
