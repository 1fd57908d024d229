// Stand-in for the Google Cast SDK's com.google.android.gms.cast.framework.OptionsProvider, which
// is not served; CastContext reads the provider named in the manifest through it.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
