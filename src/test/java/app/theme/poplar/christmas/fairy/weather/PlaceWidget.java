/*
 * Runs the app by hand and draws the widget into a PNG. It enables GPS, sends a sticky battery
 * level, places the widget and then feeds a location, in that order. The sticky level reaches the
 * service when it registers, and the location arrives after placing has left the widget loading.
 */
package app.theme.poplar.christmas.fairy.weather;

import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: a launcher places the widget, and what it shows is written to target/widget.png.
 * The device's battery and location come from -Dbattery, -Dlat and -Dlon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.HostShadow.class)
public class PlaceWidget {

    @Test
    public void place() throws Exception {
        final WidgetHost host = new WidgetHost();
        shadowOf(host.app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        host.battery(Integer.getInteger("battery", 80), 100);
        host.place();
        host.locate(Double.parseDouble(System.getProperty("lat", "51.5")),
                Double.parseDouble(System.getProperty("lon", "-0.12")));
        try (OutputStream out = new FileOutputStream("target/widget.png")) {
            // PNG ignores the quality value. The file lands in the target folder under the working
            // directory.
            host.shown().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The widget is drawn in target/widget.png");
    }
}
