/*
 * Keeps one Typeface per asset path in a static map shared by every caller, so a font file is
 * loaded only the first time it is asked for.
 */
package rendanix.palestro.com.rendanix.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font asset once and hands the same Typeface to every view that asks for it.
 */
public class TypeFace {
    private static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * Synchronized so two threads can't both miss the cache and load the same asset twice. The
     * first caller's Context supplies the assets for everyone after it.
     */
    public static synchronized Typeface get(Context context, String asset) {
        Typeface typeface = cache.get(asset);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), asset);
            cache.put(asset, typeface);
        }
        return typeface;
    }
}
