package unnamed;

import android.content.Context;

/**
 * Usage events and one-time help tips. A tip is the string resource "tip_<key>"; once shown, the
 * preference "tap_target_<key>" is true, and the Help settings screen sets those back to false to
 * show the tips again. Keys without a tip are only logged.
 */
public class EventTracker {

    private final Context context;

    public EventTracker(Context context) {
        this.context = context;
    }

    /** A milestone in a screen, e.g. "library_started": shows its tip once. */
    public void track(String key) {
        trigger(key);
    }

    public void trackScreen(String screen) {
        trigger(screen);
    }

    public void log(String event) {
        TorrentiumUtils.log("EVENT " + event);
    }

    public void logEvent(String event) {
        log(event);
    }

    /** Shows the tip of key unless it was shown before. */
    public void trigger(String key) {
        log(key);
        int tip = context.getResources().getIdentifier("tip_" + key, "string", context.getPackageName());
        if (tip == 0 || TorrentiumUtils.getBooleanPreference("tap_target_" + key, false, context))
            return;
        TorrentiumUtils.setBooleanPreference("tap_target_" + key, true, context);
        TorrentiumUtils.showCustomToast(context, context.getString(tip));
    }
}
