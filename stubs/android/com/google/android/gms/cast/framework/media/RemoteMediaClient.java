// Stand-in for the Google Cast SDK's com.google.android.gms.cast.framework.media.RemoteMediaClient,
// which is not served; no device plays anything, it records the media it was asked to load.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

public class RemoteMediaClient {
    private MediaInfo mediaInfo;

    public void load(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    /**
     * The media last loaded, or null.
     */
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }
}
