/*
 * Turns the debrid service's file listing for a magnet into EpisodeEvent rows and hands them, with
 * the torrent hash, to the page's LoadCallback. It reaches that callback through PremiumCallback
 * and then DebridLoginCallback. A service error, an empty list and a malformed reply all end in
 * onFailure on that same callback.
 */
package com.evvonia.torrentium;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.EpisodeEvent;
import unnamed.TorrentiumDebridClient;
import unnamed.TorrentiumUtils;

public class MagnetFilesCallback implements TorrentiumDebridClient.ResponseCallback {
    public final PremiumCallback premiumCallback;

    public MagnetFilesCallback(PremiumCallback premiumCallback) {
        this.premiumCallback = premiumCallback;
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            TorrentiumUtils.printDisabledLogBanner("MAGNET FILES");
            // A reply without a "files" array throws here and is caught below.
            JSONArray files = response.getJSONArray("files");
            TorrentiumUtils.printDisabledLogBanner(files.toString(4));
            int filesLength = files.length();
            // An empty files array ends as onFailure("no files").
            if (filesLength > 0) {
                EpisodeEvent[] episodes = new EpisodeEvent[filesLength];
                for (int i = 0; i < filesLength; i++) {
                    JSONObject file = files.getJSONObject(i);
                    // Each row keeps its list position as its index, its "path" as its name and
                    // its "bytes" value as a formatted size string.
                    episodes[i] = new EpisodeEvent(
                            i,
                            file.getString("path"),
                            TorrentiumUtils.formatFileSize(file.getLong("bytes"))
                    );
                }
                // A reply without "hash" gives an empty string instead of failing the load.
                String hash = response.has("hash") ? response.getString("hash") : "";
                premiumCallback
                        .loginCallback
                        .callback.onLoaded(episodes, hash);
            } else {
                premiumCallback
                        .loginCallback
                        .callback.onFailure("no files");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            premiumCallback
                    .loginCallback
                    .callback.onFailure("no files");
        }
    }

    @Override
    public void onError(String error) {
        // The service's error text is passed on unchanged to the page callback.
        TorrentiumUtils.printDisabledLogBanner("MAGNET FILES " + error);
        premiumCallback
                .loginCallback
                .callback.onFailure(error);
    }
}
