/*
 * Loads typefaces from app assets by path and keeps each successful one in a static Hashtable for
 * the life of the process, so later calls with the same path return the same instance.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {

    private static Hashtable<String, Typeface> typefaces = new Hashtable<String, Typeface>();

    public static Typeface loadTypeface(String typefacePath, Context context) {

        Typeface typeface = typefaces.get(typefacePath);
        if (typeface == null) {

            typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), typefacePath);
            } catch (Exception exception) {
                // A failed load returns null and is not cached, so each later call retries it.
                return typeface;
            }

            typefaces.put(typefacePath, typeface);
        }

        return typeface;
    }
}
