/*
 * Drives the settings screen against the weather stub with London saved. It checks the widget's
 * weather tap target, a successful and a failed city search, and that switching the unit rebuilds
 * the forecast rows.
 */
package app.theme.poplar.christmas.fairy.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.ListPreference;
import android.preference.PreferenceCategory;

import app.theme.weather.pref.WeatherLocationPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import helper.WeatherSettings;

/** The weather tap and WeatherActivity: the city, the unit and the forecast. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.HostShadow.class)
public class WeatherActivityTest {
    private WidgetHost host;
    private WeatherActivity activity;

    @Before
    public void setUp() throws Exception {
        host = new WidgetHost();
        // The city is saved before placing, so the widget loads London's weather and forecast
        // before the activity reads them.
        WeatherSettings.setLocation(host.app.getContentResolver(), "2643743|London");
        host.place();
        activity = Robolectric.setupActivity(WeatherActivity.class);
    }

    private WeatherLocationPreference city() {
        return (WeatherLocationPreference) activity.findPreference("pref_key_location");
    }

    @Test
    public void weatherTapOpensWeatherActivity() {
        host.view().findViewById(R.id.widget_weather_3).performClick();
        assertEquals(WeatherActivity.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCityFoundIsSavedAndShown() {
        city().search("paris");
        // search only posts to the worker; run drains the worker and the main thread, so the save
        // and the summary become visible.
        host.run();
        assertEquals("2988507|Paris", WeatherSettings.getLocation(host.app.getContentResolver()));
        assertEquals("Paris", city().getSummary());
        // A second run drains whatever the refresh queued before the icon pixel is read.
        host.run();
        assertEquals(0xFFFFD600, host.iconColour());
    }

    @Test
    public void aNameNotFoundKeepsTheCity() {
        city().search("Atlantis");
        host.run();
        assertEquals("2643743|London", WeatherSettings.getLocation(host.app.getContentResolver()));
        // The failure path keeps the saved value and only shows a toast.
        assertEquals(activity.getString(R.string.city_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unitAndThreeDayForecast() {
        final PreferenceCategory forecast = (PreferenceCategory) activity.findPreference("pref_key_forecast");
        assertEquals(3, forecast.getPreferenceCount());
        // No unit has been saved, so the rows start in the "F" default.
        assertTrue(forecast.getPreference(0).getSummary().toString().endsWith("°F"));
        final ListPreference unit = (ListPreference) activity.findPreference(activity.getString(R.string.pref_key_temp_unit));
        // The listener is called directly, as the list would call it on a pick. The same category
        // object is reused, so its rebuilt first row is what gets checked.
        assertTrue(unit.getOnPreferenceChangeListener().onPreferenceChange(unit, "C"));
        assertEquals("C", WeatherSettings.getTempUnit(host.app.getContentResolver()));
        assertTrue(forecast.getPreference(0).getSummary().toString().endsWith("°C"));
    }
}
