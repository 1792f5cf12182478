/*
 * Caches typefaces by asset name behind a lock, so each font is read from the assets once per
 * process.
 */
package helper;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the font assets, each name once.
 */
public class FontLoader {
    private static final Map<String, Typeface> fonts = new HashMap<>();

    public static synchronized Typeface DoOgzJiZ(final Context context, final String name) {
        Typeface typeface = fonts.get(name);
        if (typeface == null) {
            // If loading throws, nothing is cached, and the next call tries again.
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            fonts.put(name, typeface);
        }
        return typeface;
    }
}
