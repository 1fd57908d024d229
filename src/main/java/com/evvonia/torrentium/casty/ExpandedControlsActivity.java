package com.evvonia.torrentium.casty;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * The expanded controller the cast notification and media options open.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
