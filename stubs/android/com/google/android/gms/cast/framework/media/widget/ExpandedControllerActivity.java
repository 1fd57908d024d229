// Stand-in for the Google Cast SDK's
// com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity, which is not
// served; a plain screen showing the title of the media loaded in the current cast session.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

public class ExpandedControllerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView titleView = new TextView(this);
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        MediaInfo media = session == null ? null : session.getRemoteMediaClient().getMediaInfo();
        if (media != null && media.getMetadata() != null) {
            titleView.setText(media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        }
        setContentView(titleView);
    }
}
