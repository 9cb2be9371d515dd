/*
 * Lazily creates one shared instance. For each font name it loads assets/fonts/<name>.otf once and
 * reuses that Typeface afterwards. Both methods are synchronized, so concurrent first calls
 * neither build two instances nor load a font twice.
 */
package tv.zalvetra.console.widgets.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Cache of the typefaces shipped in assets/fonts, looked up by font name.
 */
public class FontManager {
    private static FontManager instance;

    private final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public synchronized Typeface getTypeface(Context context, String name) {
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            // The context is used only for its assets on a cache miss; later calls for the same
            // name ignore it.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".otf");
            typefaces.put(name, typeface);
        }
        return typeface;
    }
}
