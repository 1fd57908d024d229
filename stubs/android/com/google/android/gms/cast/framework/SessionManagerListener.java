// Stand-in for the Google Cast SDK's com.google.android.gms.cast.framework.SessionManagerListener,
// which is not served; only the start and end events the session manager reports.
package com.google.android.gms.cast.framework;

public interface SessionManagerListener<T extends Session> {
    void onSessionStarted(T session, String sessionId);

    void onSessionEnded(T session, int error);
}
