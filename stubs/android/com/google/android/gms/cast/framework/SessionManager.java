// Stand-in for the Google Cast SDK's com.google.android.gms.cast.framework.SessionManager, which is
// not served. There is no device discovery: a run connects a session with startSession and ends it
// with endCurrentSession, and the listeners hear both.
package com.google.android.gms.cast.framework;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final List<SessionManagerListener<Session>> listeners = new ArrayList<>();
    private CastSession currentSession;
    private int sessionCount = 0;

    @SuppressWarnings("unchecked")
    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.add((SessionManagerListener<Session>) listener);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /**
     * Connects a new session, ending the current one first.
     */
    public void startSession(Intent intent) {
        endCurrentSession(true);
        currentSession = new CastSession();
        currentSession.connected = true;
        String sessionId = "session-" + (++sessionCount);
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarted(currentSession, sessionId);
        }
    }

    public void endCurrentSession(boolean stopCasting) {
        if (currentSession == null) return;
        CastSession session = currentSession;
        session.connected = false;
        currentSession = null;
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnded(session, 0);
        }
    }
}
