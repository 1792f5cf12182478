/*
 * Converts between pixels and dp, rounding half up: at density 2.0, 10.3 dp gives 20.6 + 0.5,
 * which is cut to 21 px.
 */
package helper;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Converts between dp and pixels with the system's display metrics, so it works before any
 * Context exists.
 */
public class DisplayUtils {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    /**
     * The inverse rounds the same way: 21 px at density 2.0 gives 11 dp.
     */
    public static int pxToDp(float px) {
        return (int) (px / metrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }
}
