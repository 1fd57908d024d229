/*
 * Shows the sandbox layout and asks TorrentListFetcher for the public torrent list. Every callback
 * is empty, so errors, saved files and loaded torrents are all ignored and nothing on screen
 * changes.
 */
package com.evvonia.torrentium;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evvonia.torrentium.Utils.TorrentInfo;

import java.util.ArrayList;

import unnamed.RemoteLoadCallback;
import unnamed.TorrentListFetcher;
import unnamed.TorrentiumUtils;

public class sandboxActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sandbox);
        TorrentListFetcher torrentFetcher = new TorrentListFetcher(this);
        // The list URL is the files_url preference, or its default when that is unset, followed by
        // the fixed public list path.
        torrentFetcher.fetchTorrentList(TorrentiumUtils.getStringPreference("files_url", "https://files.example", this)
                + "/public_torrents/public.torrents.txt", new RemoteLoadCallback() {

            @Override
            public void onError(String value) { }

            @Override
            public void onFileSaved(String value) {  }

            @Override
            public void onTorrentsLoaded(ArrayList<TorrentInfo> value) {  }

            @Override
            public void onDetailsLoaded(String title, String msg) {  }
        });



    }

}
