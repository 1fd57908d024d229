package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;

/**
 * Reads action bar sizing choices from the resources and configuration of the given context.
 */
public class ActionBarPolicy {
    public Context mContext;

    public ActionBarPolicy(Context context) {
        mContext = context;
    }

    public static ActionBarPolicy create(Context context) {
        return new ActionBarPolicy(context);
    }

    public boolean isTargetSdkBelow14() {
        return mContext.getApplicationInfo().targetSdkVersion < 14;
    }

    public int getHalfScreenWidth() {
        return mContext.getResources().getDisplayMetrics().widthPixels / 2;
    }

    /**
     * Buckets the screen into 2 to 5. Width or smallest width above 600dp gives 5. Under 500dp
     * wide, with width at most 480dp or height at most 640dp, gives 3 from 360dp up and 2 below.
     * Examples: 411x731 gives 3, 320x480 gives 2, 540x960 gives 4.
     */
    public int getScreenSizeClass() {
        Configuration configuration = mContext.getResources().getConfiguration();
        int screenWidthDp = configuration.screenWidthDp;
        int screenHeightDp = configuration.screenHeightDp;
        int smallestScreenWidthDp = configuration.smallestScreenWidthDp;
        if (smallestScreenWidthDp > 600 || screenWidthDp > 600 || ((screenWidthDp > 960 && screenHeightDp > 720) || (screenWidthDp > 720 && screenHeightDp > 960))) {
            return 5;
        }
        if (screenWidthDp < 500 && (screenWidthDp <= 640 || screenHeightDp <= 480)
                && (screenWidthDp <= 480 || screenHeightDp <= 640)) {
            if (screenWidthDp >= 360) {
                return 3;
            }
            return 2;
        }
        return 4;
    }

    public int getStackedTabMaxWidth() {
        return mContext.getResources().getDimensionPixelSize(Dimens.abc_action_bar_stacked_tab_max_width);
    }

    public int getActionBarHeight() {
        TypedArray styledAttributes = mContext.obtainStyledAttributes(null, Styleables.ActionBar, Attrs.actionBarStyle, 0);
        int layoutDimension = styledAttributes.getLayoutDimension(Styleables.ActionBar_height, 0);
        Resources resources = mContext.getResources();
        // With stacked tabs, the themed height is capped at the stacked maximum height.
        if (!shouldEmbedTabs()) {
            layoutDimension = Math.min(layoutDimension, resources.getDimensionPixelSize(Dimens.abc_action_bar_stacked_max_height));
        }
        // Recycled only after both reads, since the array can't be read once recycled.
        styledAttributes.recycle();
        return layoutDimension;
    }

    public boolean shouldEmbedTabs() {
        return mContext.getResources().getBoolean(Bools.abc_action_bar_embed_tabs);
    }

    public boolean isSplitActionBarEnabled() {
        return true;
    }
}
