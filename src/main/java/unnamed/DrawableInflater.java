package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Loads drawables from resources; one shared instance.
 */
public class DrawableInflater {
    public static DrawableInflater instance;

    public static synchronized DrawableInflater getInstance() {
        if (instance == null)
            instance = new DrawableInflater();
        return instance;
    }

    /**
     * Loads the drawable resId. A missing resource throws when failIfMissing is true and gives
     * null otherwise.
     */
    public Drawable load(Context context, int resId, boolean failIfMissing) {
        try {
            return AppCompatResources.getDrawable(context, resId);
        } catch (Resources.NotFoundException e) {
            if (failIfMissing)
                throw e;
            return null;
        }
    }
}
