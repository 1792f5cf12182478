/*
 * Runs the widget end to end against the stub service, starting with every location provider off
 * so each test turns on only what it needs. It checks the load state the provider ends in, the
 * drawn pixels, the icon table and the temperature conversion.
 */
package app.theme.poplar.christmas.fairy.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import helper.WeatherIconMapper;
import helper.WeatherSettings;

/** The weather of the saved city or of the device's location, and the rules it is drawn by. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.HostShadow.class)
public class WeatherTest {
    private WidgetHost host;
    private LocationManager locations;

    @Before
    public void setUp() throws Exception {
        host = new WidgetHost();
        locations = host.app.getSystemService(LocationManager.class);
        // With all providers off, a test without a saved city sees no provider unless it enables
        // one.
        for (final String provider : locations.getAllProviders()) {
            shadowOf(locations).setProviderEnabled(provider, false);
        }
    }

    /** The temperature's text, centred 146 px down the background. */
    int[] temperatureText() {
        final int[] text = new int[200 * 40];
        // The row stride of 200 matches the region width, so the 8000 pixels pack row after row.
        host.shown().getPixels(text, 0, 200, 30 + 162, 30 + 155, 200, 40);
        return text;
    }

    @Test
    public void savedCityShowsItsWeatherInTheSavedUnit() throws Exception {
        WeatherSettings.setLocation(host.app.getContentResolver(), "2988507|Paris");
        host.place();
        assertEquals(WeatherWidgetProvider.LoadState.SUCESSED, WidgetHost.state());
        assertEquals(0xFFFFD600, host.iconColour());
        final int[] fahrenheit = temperatureText();
        WeatherSettings.setTempUnit(host.app.getContentResolver(), "C");
        WidgetUpdateService.requestUpdate(host.app);
        host.run();
        // Only a change in the drawn pixels is checked, not the digits themselves.
        assertFalse(Arrays.equals(fahrenheit, temperatureText()));
    }

    @Test
    public void withoutACityTheNearestCityToTheDeviceIsLoaded() throws Exception {
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        host.place();
        // With a provider but no city, the load stays in LOADDING until a position arrives.
        assertEquals(WeatherWidgetProvider.LoadState.LOADDING, WidgetHost.state());
        host.locate(39.0, 117.0);
        assertEquals(WeatherWidgetProvider.LoadState.SUCESSED, WidgetHost.state());
        // The stub answers this position with Beijing, which shows the location path was used.
        assertEquals("Beijing", helper.WeatherManager.getInstance(host.app).getCurrentWeather().weather.location.getCity());
    }

    @Test
    public void withoutACityOrAProviderNoLocationIsSetUntilTheScheduleReloads() throws Exception {
        host.place();
        assertEquals(WeatherWidgetProvider.LoadState.NOPROVIDER, WidgetHost.state());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Fires the alarm that WidgetScheduler set, as the system would an hour later; run then
        // executes the reload the service receives.
        shadowOf(host.app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        host.run();
        // GPS is on by now, so the reload moves from NOPROVIDER to LOADDING.
        assertEquals(WeatherWidgetProvider.LoadState.LOADDING, WidgetHost.state());
    }

    @Test
    public void aFailingServiceShowsNoData() throws Exception {
        // An id the stub cannot serve ends the load as FAILED.
        WeatherSettings.setLocation(host.app.getContentResolver(), "404|Nowhere");
        host.place();
        assertEquals(WeatherWidgetProvider.LoadState.FAILED, WidgetHost.state());
    }

    @Test
    public void iconForEachConditionGroup() {
        final int[][] cases = {{211, R.drawable.weather_thunder}, {300, R.drawable.weather_drizzle},
                {501, R.drawable.weather_rain}, {600, R.drawable.weather_snow}, {741, R.drawable.weather_fog},
                {800, R.drawable.weather_clear}, {803, R.drawable.weather_clouds}, {900, R.drawable.weather_unknown}};
        for (final int[] c : cases) {
            // The id is the assertion message, so a failure names its case.
            assertEquals(String.valueOf(c[0]), c[1], WeatherIconMapper.getIconResId("", c[0]));
        }
    }

    @Test
    public void temperatureConversion() {
        assertEquals(15, WeatherSettings.convertTemp(59, true));
        // At 0, rounding matters: -17.8 becomes -18.
        assertEquals(-18, WeatherSettings.convertTemp(0, true));
        assertEquals(59, WeatherSettings.convertTemp(59, false));
    }
}
