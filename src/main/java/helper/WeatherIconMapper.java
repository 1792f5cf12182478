/*
 * Maps a condition id to a drawable by its hundreds digit. The id 800 is checked first, so it does
 * not fall into the cloud group.
 */
package helper;

import app.theme.poplar.christmas.fairy.weather.R;

/**
 * Picks the icon of an OpenWeatherMap condition id.
 */
public class WeatherIconMapper {

    public static int getIconResId(final String condition, final int weatherId) {
        if (weatherId == 800) {
            return R.drawable.weather_clear;
        }
        // Integer division keeps the hundreds: 803 gives 8 and 211 gives 2. Groups 1 and 4, groups
        // 9 and above, and ids under 100 all give the unknown icon.
        switch (weatherId / 100) {
            case 2:
                return R.drawable.weather_thunder;
            case 3:
                return R.drawable.weather_drizzle;
            case 5:
                return R.drawable.weather_rain;
            case 6:
                return R.drawable.weather_snow;
            case 7:
                return R.drawable.weather_fog;
            case 8:
                return R.drawable.weather_clouds;
            default:
                return R.drawable.weather_unknown;
        }
    }
}
