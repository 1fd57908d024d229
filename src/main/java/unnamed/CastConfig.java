package unnamed;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Casting for one screen (a LifecycleOwner) over the Cast framework: whether it is available, the
 * route button, the connected session that loads media, and listeners told when a session connects
 * or ends, until the screen is destroyed.
 */
public class CastConfig {

    public interface CastListener {
        void onConnected();

        void onDisconnected();
    }

    /**
     * Options that replace CastOptionsProvider's defaults when set.
     */
    public static CastOptions castOptions;
    /**
     * The Cast SDK's default media receiver.
     */
    public static String receiverApplicationId = "CC1AD845";

    public final Activity activity;
    public CastContext castContext;
    public boolean available = false;
    public final List<CastListener> listeners = new ArrayList<>();

    public CastConfig(Activity activity) {
        this.activity = activity;
    }

    public static CastConfig getInstance(Activity activity) {
        return new CastConfig(activity);
    }

    /**
     * Binds to the application's cast context and returns this configuration. available stays
     * false when the Cast framework cannot be had.
     */
    public CastConfig getConfig() {
        try {
            castContext = CastContext.getSharedInstance(activity);
        } catch (RuntimeException e) {
            TorrentiumUtils.printDisabledLogBanner("CAST unavailable " + e.getMessage());
            return this;
        }
        available = true;
        SessionManagerListener<CastSession> sessionListener = new SessionManagerListener<CastSession>() {
            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                for (CastListener listener : new ArrayList<>(listeners)) listener.onConnected();
            }

            @Override
            public void onSessionEnded(CastSession session, int error) {
                for (CastListener listener : new ArrayList<>(listeners)) listener.onDisconnected();
            }
        };
        castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
        // The screen's listener goes when the screen is destroyed.
        ((LifecycleOwner) activity).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY)
                castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        });
        return this;
    }

    public void attachButton(MediaRouteButton button) {
        CastButtonFactory.setUpMediaRouteButton(activity, button);
    }

    public void addListener(CastListener listener) {
        listeners.add(listener);
    }

    public boolean isConnected() {
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        return session != null && session.isConnected();
    }

    /**
     * The current session; call it only while isConnected().
     */
    public MediaSession getSession() {
        return new MediaSession(castContext.getSessionManager().getCurrentCastSession());
    }

    /**
     * Loads media into one cast session.
     */
    public static class MediaSession {
        public final CastSession session;

        public MediaSession(CastSession session) {
            this.session = session;
        }

        public void loadMedia(CastMedia media) {
            session.getRemoteMediaClient().load(media.mediaInfo);
        }
    }
}
