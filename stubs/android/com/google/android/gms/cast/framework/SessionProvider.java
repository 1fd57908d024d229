// Stand-in for the Google Cast SDK's com.google.android.gms.cast.framework.SessionProvider, which
// is not served; only named as the element type of additional session providers.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
