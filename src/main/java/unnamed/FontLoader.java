package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

/**
 * Loads a font resource in a given style, telling a FontCallback when it is ready or failed.
 */
public class FontLoader {

    /**
     * Told the loaded typeface, or the reason it could not be loaded.
     */
    public abstract static class FontCallback extends ResourcesCompat.FontCallback {
    }

    /**
     * Returns the typeface when it is available at once, else null; the callback is told either
     * way. value is reused to read the resource.
     */
    public static Typeface load(Context context, int resId, TypedValue value, int style, FontCallback callback) {
        return ResourcesCompat.getFont(context, resId, value, style, callback);
    }
}
