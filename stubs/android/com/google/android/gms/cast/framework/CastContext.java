// Stand-in for the Google Cast SDK's com.google.android.gms.cast.framework.CastContext, which is
// not served. Like the SDK, it builds its options from the OptionsProvider the manifest names in
// the OPTIONS_PROVIDER_CLASS_NAME meta-data, and fails when there is none.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sharedInstance;

    private final Context appContext;
    private final CastOptions castOptions;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context appContext, CastOptions castOptions) {
        this.appContext = appContext;
        this.castOptions = castOptions;
    }

    /**
     * One instance per application.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        // Any thread may call this in this stub, while the Cast SDK requires the main thread.
        Context appContext = context.getApplicationContext();
        // A different application context, such as a new test run's, rebuilds the instance here,
        // while the Cast SDK keeps its first instance for the whole process.
        if (sharedInstance == null || sharedInstance.appContext != appContext) {
            String providerName;
            try {
                ApplicationInfo info = appContext.getPackageManager()
                        .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                providerName = info.metaData == null ? null : info.metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            if (providerName == null) {
                throw new IllegalStateException("The manifest names no " + OPTIONS_PROVIDER_CLASS_NAME_KEY);
            }
            try {
                OptionsProvider provider = (OptionsProvider) Class.forName(providerName).getDeclaredConstructor().newInstance();
                sharedInstance = new CastContext(appContext, provider.getCastOptions(appContext));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + providerName, e);
            }
        }
        return sharedInstance;
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
