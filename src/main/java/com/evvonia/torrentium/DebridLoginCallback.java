/*
 * Handles the outcome of the debrid login started for a magnet source. On success it moves on to
 * the premium check and passes itself along, so that later steps can reach the activity, the
 * client and the page callback. On failure it reports the error to the page callback and shows a
 * login-failed toast.
 */
package com.evvonia.torrentium;

import org.json.JSONObject;

import unnamed.TorrentiumDebridClient;
import unnamed.TorrentiumUtils;

public class DebridLoginCallback implements TorrentiumDebridClient.ResponseCallback {
    public final SelectTorrentActivity activity;
    public final TorrentiumDebridClient client;
    public final SelectTorrentActivity.LoadCallback callback;

    public DebridLoginCallback(SelectTorrentActivity activity,
                               TorrentiumDebridClient client,
                               SelectTorrentActivity.LoadCallback callback) {
        this.activity = activity;
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONObject response) {
        TorrentiumUtils.printDisabledLogBanner("REALDEBRID PREMIUM ?");
        // PremiumCallback keeps this object, and that is how the later magnet step finds the same
        // logged-in client and the page's LoadCallback.
        client.checkPremium(new PremiumCallback(this));
    }

    @Override
    public void onError(String error) {
        // The page callback is told first, so its empty-list view appears even if the toast cannot
        // be shown.
        this.callback.onFailure(error);
        TorrentiumUtils.showCustomToast(
                this.activity.getBaseContext(),
                this.activity.getString(R.string.login_failed)
        );
    }
}
