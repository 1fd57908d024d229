/*
 * Handles the premium-status check that follows a debrid login. A premium account with a magnet
 * source goes on to request that magnet's files, with the result reported through
 * MagnetFilesCallback. A non-premium account gets a toast and a failure on the page callback.
 */
package com.evvonia.torrentium;

import org.json.JSONObject;

import unnamed.TorrentiumDebridClient;
import unnamed.TorrentiumUtils;

public class PremiumCallback implements TorrentiumDebridClient.ResponseCallback {
    public final DebridLoginCallback loginCallback;

    public PremiumCallback(DebridLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void onSuccess(JSONObject response) {
        TorrentiumUtils.printDisabledLogBanner("REALDEBRID IS PREMIUM");
        String source = this.loginCallback.activity.source;
        // Files are requested only for sources containing "magnet", and the request reuses the
        // client that logged in.
        if (source.contains("magnet")) {
            loginCallback.client.getMagnetFiles(
                    loginCallback.activity.source,
                    new MagnetFilesCallback(this)
            );
        }
    }

    @Override
    public void onError(String error) {
        TorrentiumUtils.printDisabledLogBanner("REALDEBRID NOT PREMIUM");
        TorrentiumUtils.showCustomToast(
                loginCallback.activity.getBaseContext(),
                loginCallback.activity.getString(R.string.not_premium)
        );
        // The error is passed to the page callback after the toast.
        this.loginCallback.callback.onFailure(error);
    }
}
