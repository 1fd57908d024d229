/*
 * Provides a settings entry for picking the torrent download directory. Each time its view is
 * built, it reads the stored "torrentDir" value into the summary and creates a fresh directory
 * chooser. The chooser's callback saves the picked absolute path back to that preference. A click
 * shows the chooser, so onCreateView must have run first.
 */
package com.evvonia.torrentium.Settings;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evvonia.torrentium.R;

import java.io.File;

import unnamed.DirectoryChooser;
import unnamed.TorrentiumUtils;

public class DirectoryChooserPreference extends Preference {

    public String rootPath = "/";
    public DirectoryChooser chooser;

    public DirectoryChooserPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DirectoryChooserPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DirectoryChooserPreference(Context context) {
        super(context);
    }

    @Override
    public void onClick() {

        chooser.show();
    }

    @Override
    public View onCreateView(ViewGroup parent) {

        // Falls back to "/sdcard/" when no directory has been saved, so the summary always shows a
        // path.
        String torrentDir = TorrentiumUtils.getStringPreference("torrentDir", "/sdcard/", getContext());

        setSummary(getContext().getString(R.string.select_torrent_directory_summary)+torrentDir);
        setDefaultValue(torrentDir);
        // The context is cast to Activity, so this preference only works when it is hosted in an
        // activity. A new chooser replaces the previous one on every view rebuild.
        chooser = new DirectoryChooser((Activity) getContext(), "",
                getContext().getString(R.string.choose),
                getContext().getString(R.string.cancel), new DirectoryChooser.DirectoryCallback() {
            @Override
            public void onDirectoryChosen(File chosenDir) {
                // Saves the choice first so that the next onCreateView reads the new directory
                // into the summary.
                TorrentiumUtils.setStringPreference("torrentDir",chosenDir.getAbsolutePath(), getContext());
                setSummary(getContext().getString(R.string.downloadSummary) + chosenDir.getAbsolutePath());
            }
        });
        return super.onCreateView(parent);
    }

}
