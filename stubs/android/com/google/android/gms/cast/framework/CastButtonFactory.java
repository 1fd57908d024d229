// Stand-in for the Google Cast SDK's com.google.android.gms.cast.framework.CastButtonFactory, which
// is not served; it gives a media route button the cast route category of the receiver
// application, as the SDK does.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        String appId = CastContext.getSharedInstance(context).getCastOptions().getReceiverApplicationId();
        button.setRouteSelector(new MediaRouteSelector.Builder()
                .addControlCategory("com.google.android.gms.cast.CATEGORY_CAST/" + appId)
                .build());
    }
}
