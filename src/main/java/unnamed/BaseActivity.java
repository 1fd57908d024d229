package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: AppCompat plus usage-event logging.
 */
public class BaseActivity extends AppCompatActivity {

    public void trackEvent(String name) {
        trackEvent(name, "");
    }

    /** params is a short "key=value" text, e.g. "max_count=4". */
    public void trackEvent(String name, String params) {
        new EventTracker(this).logEvent(name + (params.isEmpty() ? "" : " " + params));
    }

    public void logEvent(String name) {
        trackEvent(name);
    }

    public void logEvent(String name, String params) {
        trackEvent(name, params);
    }
}
