package unnamed;

import android.preference.PreferenceActivity;

/**
 * Base of the app's settings screens: a framework PreferenceActivity with headers and fragments.
 */
public abstract class BasePreferenceActivity extends PreferenceActivity {
}
