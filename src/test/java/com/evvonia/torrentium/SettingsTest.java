/*
 * Builds SettingsActivity under Robolectric with the local server from StandIns running, opens a
 * header by position and drives the preference fragment that appears as a user would. open finds
 * the fragment in the platform's prefs container, click taps a row through the root adapter, edit
 * types into an EditTextPreference dialog and confirms it, and summary reads what a row shows.
 * After each tap the main looper is idled, so posted work and dialog results land before the
 * asserts. The tests cover proxy summaries and the IP check, the download and torrent folder
 * pickers, resetting help, clearing the library and the about rows.
 */
package com.evvonia.torrentium;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evvonia.torrentium.Utils.TorrentInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;

import standin.StandInServer;
import unnamed.TorrentDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screens, their summaries and their clicks. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    Context app;
    SharedPreferences prefs;
    StandInServer server;

    @Before
    public void startStandIns() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        server = StandIns.start(app);
    }

    @After
    public void stopStandIns() {
        server.stop();
    }

    /** Opens the settings on the header at index (0 general ... 6 about) and returns its screen. */
    PreferenceFragment open(int header) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView headers = settings.getListView();
        headers.performItemClick(headers.getAdapter().getView(header, null, headers), header, header);
        // Fragment transactions run later on their own, so they are run now for the lookup below
        // to find the new screen.
        settings.getFragmentManager().executePendingTransactions();
        // Header screens are shown in the platform's own container, found by its id in the android
        // package.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(
                Resources.getSystem().getIdentifier("prefs", "id", "android"));
    }

    /** Taps the row of the preference key, as a user does. */
    static void click(PreferenceFragment screen, String key) {
        PreferenceScreen root = screen.getPreferenceScreen();
        ListAdapter rows = root.getRootAdapter();
        // Compares by identity: the adapter rows hold the same Preference objects that
        // findPreference returns.
        for (int i = 0; i < rows.getCount(); i++)
            if (rows.getItem(i) == screen.findPreference(key))
                root.onItemClick(null, null, i, i);
        // Runs work posted by the click, such as showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void edit(PreferenceFragment screen, String key, String text) {
        click(screen, key);
        ((EditTextPreference) screen.findPreference(key)).getEditText().setText(text);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the change listener and the summary update posted after the OK press run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String summary(PreferenceFragment screen, String key) {
        return String.valueOf(screen.findPreference(key).getSummary());
    }

    /** The headers panel with the main menu beside it; general: proxy summaries, the IP through the proxy. */
    @Test
    public void generalShowsTheProxyAndTheIpThroughIt() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Seven headers are expected, and the settings layout also holds the main menu.
        assertEquals(7, settings.getListView().getAdapter().getCount());
        assertNotNull(settings.findViewById(R.id.menuLayout8));
        PreferenceFragment general = open(0);
        // The IP check finishes after the screen opens, so its summary is polled.
        Wait.until(() -> summary(general, "ipinfo").contains("ip: 127.0.0.1"));
        assertEquals(app.getString(R.string.proxy_host_summary) + "\nNone", summary(general, "proxy_host"));

        // Binding port 0 and closing the socket leaves a port nothing listens on, so the IP check
        // through this proxy fails.
        int deadPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        edit(general, "proxy_host", "127.0.0.1");
        edit(general, "proxy_port", String.valueOf(deadPort));
        assertEquals(app.getString(R.string.proxy_host_summary) + "\n127.0.0.1", summary(general, "proxy_host"));
        assertEquals(app.getString(R.string.proxy_port_summary) + "\n" + deadPort, summary(general, "proxy_port"));
        Wait.until(() -> summary(general, "ipinfo").equals(app.getString(R.string.failed_ip)));

        // An empty port clears the proxy: the summary goes back to None and the check succeeds
        // again without it.
        edit(general, "proxy_port", "");
        assertEquals(app.getString(R.string.proxy_port_summary) + "\nNone", summary(general, "proxy_port"));
        Wait.until(() -> summary(general, "ipinfo").contains("ip: 127.0.0.1"));

        // With the server stopped, a tap on the IP row runs the check again, and this time it
        // fails.
        server.stop();
        click(general, "ipinfo");
        Wait.until(() -> summary(general, "ipinfo").equals(app.getString(R.string.failed_ip)));
    }

    @Test
    public void downloadFolderChoiceIsSavedWithItsWriteCheck() {
        PreferenceFragment downloads = open(1);
        String cache = app.getCacheDir().getAbsolutePath();
        // The Movies folder is deleted so that choice fails the write check, while the cache
        // folder passes it.
        String movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
        new File(movies).delete();
        String[] names = {"Movies folder", "App cache folder"};
        String[] paths = {movies, cache};
        String[] checks = {"Not writable", "Writable"};
        for (int i = 0; i < 2; i++) {
            click(downloads, "downloadDir");
            // This picker is an AndroidX dialog, unlike the platform AlertDialog used for the
            // other choosers here.
            ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            for (int row = 0; row < choices.getAdapter().getCount(); row++)
                if (names[i].equals(String.valueOf(choices.getAdapter().getItem(row))))
                    choices.performItemClick(choices.getAdapter().getView(row, null, choices), row, row);
            // The summary gives the folder and, after a blank line, the result of the write check.
            assertEquals(paths[i], prefs.getString("downloadDir", ""));
            assertEquals("Folder:\n" + paths[i] + "\n\n" + checks[i], summary(downloads, "downloadDir"));
        }
    }

    @Test
    public void torrentFolderChooserSavesTorrentDir() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Torrents");
        // mkdirs returns true only when it created the folder, so the folder must not exist
        // beforehand.
        assertTrue(folder.mkdirs());
        PreferenceFragment general = open(0);
        click(general, "torrentDir");
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView entries = chooser.getListView();
        for (int row = 0; row < entries.getAdapter().getCount(); row++) {
            android.widget.TextView entry = (android.widget.TextView) entries.getAdapter().getView(row, null, entries);
            if (entry.getText().toString().equals("Torrents"))
                entries.performItemClick(entry, row, row);
        }
        // The row click picks Torrents, and the positive button confirms the choice.
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(folder.getAbsolutePath(), prefs.getString("torrentDir", ""));
        assertTrue(summary(general, "torrentDir").endsWith(folder.getAbsolutePath()));
    }

    @Test
    public void helpResetsTipsAndRerunsTheWelcome() {
        // Each flag is seeded with the value the reset has to change; logs is set too, to show the
        // reset leaves it alone.
        prefs.edit().putBoolean("tap_target_library_started", true).putBoolean("tap_target_season", true)
                .putBoolean("welcome", false).putBoolean("disclaimer_1", true).putBoolean("logs", true).commit();
        PreferenceFragment help = open(4);
        // resetHelp clears the tap-target flags; assistant then sets welcome and clears
        // disclaimer_1.
        click(help, "resetHelp");
        assertFalse(prefs.getBoolean("tap_target_library_started", true));
        assertFalse(prefs.getBoolean("tap_target_season", true));
        assertTrue(prefs.getBoolean("logs", false));
        click(help, "assistant");
        assertTrue(prefs.getBoolean("welcome", false));
        assertFalse(prefs.getBoolean("disclaimer_1", true));
    }

    @Test
    public void clearLibraryEmptiesTheDatabase() {
        TorrentDatabase database = new TorrentDatabase(app);
        TorrentInfo info = new TorrentInfo();
        info.filename = "Show.S01E01.720p.torrent";
        info.title = "Show";
        database.addTorrent(info);
        assertEquals(1, database.getAllFilenames().size());
        PreferenceFragment cache = open(5);
        // Clearing removes every filename from the database and ends the row's summary with
        // Cleared.
        click(cache, "cacheLib");
        assertEquals(0, database.getAllFilenames().size());
        assertTrue(summary(cache, "cacheLib").endsWith("Cleared"));
    }

    @Test
    public void aboutShowsVersionAndLastUpdate() throws Exception {
        PreferenceFragment about = open(6);
        android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // The version row reads 1.0 (1) in this run, and the updated row formats lastUpdateTime
        // with the default date style.
        assertEquals("1.0 (1)", summary(about, "about_version"));
        assertEquals(java.text.DateFormat.getDateInstance().format(new java.util.Date(info.lastUpdateTime)),
                summary(about, "about_updated"));
    }
}
