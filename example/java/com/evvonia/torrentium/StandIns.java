package com.evvonia.torrentium;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.IOException;

import standin.StandInServer;

/**
 * Starts the stand-in server of stubs/server on a free port of 127.0.0.1 and points the app's
 * service settings at it (and aria2c_path at Debian's aria2c), for the start example and the tests.
 */
public final class StandIns {

    private StandIns() {
    }

    public static StandInServer start(Context context) throws IOException {
        StandInServer server = StandInServer.start();
        String url = server.url();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("tmdb_url", url + "/tmdb/3")
                .putString("tmdb_image_url", url + "/tmdb/images/")
                .putString("debrid_url", url + "/debrid")
                .putString("opensubtitles_url", url + "/opensubtitles")
                .putString("ipinfo_url", url + "/ipinfo/json")
                .putString("files_url", url + "/files")
                .putString("aria2c_path", "/usr/bin/aria2c")
                .commit();
        return server;
    }
}
