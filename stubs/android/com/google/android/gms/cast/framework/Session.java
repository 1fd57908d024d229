// Stand-in for the Google Cast SDK's com.google.android.gms.cast.framework.Session, which is not
// served; a session is connected from its start until the session manager ends it.
package com.google.android.gms.cast.framework;

public abstract class Session {
    boolean connected;

    public boolean isConnected() {
        return connected;
    }
}
