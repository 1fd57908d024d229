/*
 * Runs AppInitializer.init once, when the process creates the application and before any activity
 * starts.
 */
package com.evvonia.torrentium;

import android.app.Application;

import unnamed.AppInitializer;

public class myApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init(this);
    }
}
