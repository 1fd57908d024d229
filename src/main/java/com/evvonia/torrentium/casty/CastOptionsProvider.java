/*
 * Supplies the Cast framework with its options. It returns CastConfig.castOptions when that is
 * set. Otherwise it builds defaults: a media notification with four control actions, of which two
 * are shown in compact view, and both the notification and the expanded controller open
 * ExpandedControlsActivity. Those defaults use CastConfig.receiverApplicationId as the receiver
 * app.
 */
package com.evvonia.torrentium.casty;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.Arrays;
import java.util.List;

import unnamed.CastConfig;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {

        // Preconfigured options take precedence over the default ones
        if(CastConfig.castOptions != null)
            return CastConfig.castOptions;

        List<String> buttonActions = getControlActions();
        // Indices into the action list: 1 and 3 select toggle playback and stop casting for the
        // compact notification.
        int [] compactActionIndices = {1, 3};
        NotificationOptions notificationOptions =
                new NotificationOptions.Builder()
                        .setActions(buttonActions, compactActionIndices)
                        .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                        .build();
        CastMediaOptions mediaOptions =
                new CastMediaOptions.Builder().setNotificationOptions(notificationOptions)
                        .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                        .build();
        CastOptions castOptions =
                new CastOptions.Builder()
                        .setReceiverApplicationId(CastConfig.receiverApplicationId)
                        .setCastMediaOptions(mediaOptions)
                        .build();


        return castOptions;
    }

    /**
     * The array order fixes the button order in the notification and the meaning of the compact
     * indices above.
     */
    public final List<String> getControlActions() {
        String[] actions = new String[4];
        actions[0] = "com.google.android.gms.cast.framework.action.REWIND";
        actions[1] = "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK";
        actions[2] = "com.google.android.gms.cast.framework.action.FORWARD";
        actions[3] = "com.google.android.gms.cast.framework.action.STOP_CASTING";
        return Arrays.asList(actions);
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context appContext) {
        // Supplies no session providers beyond the default Cast one.
        return null;
    }
}
