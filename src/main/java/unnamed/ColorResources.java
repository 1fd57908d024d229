package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Loads colour state lists and drawables from resources, vector and selector ones included.
 */
public class ColorResources {

    public static ColorStateList getColorStateList(Context context, int resId) {
        return AppCompatResources.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
