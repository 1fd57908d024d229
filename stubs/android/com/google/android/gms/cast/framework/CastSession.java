// Stand-in for the Google Cast SDK's com.google.android.gms.cast.framework.CastSession, which is
// not served; a session with a cast device, whose media client records what it is asked to load.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }
}
