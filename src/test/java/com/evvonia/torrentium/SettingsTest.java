package com.evvonia.torrentium;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.content.SharedPreferences;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evvonia.torrentium.Fragments.MainMenuFragment;
import com.evvonia.torrentium.Utils.TorrentInfo;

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

/** Job 14: the settings screens, their summaries and their clicks. */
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

    /** Opens the settings on the header at index (0 general ... 6 about) and returns its screen. */
    PreferenceFragment open(int header) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView headers = settings.getListView();
        headers.performItemClick(headers.getAdapter().getView(header, null, headers), header, header);
        settings.getFragmentManager().executePendingTransactions();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(
                Resources.getSystem().getIdentifier("prefs", "id", "android"));
    }

    /** Taps the row of the preference key, as a user does. */
    static void click(PreferenceFragment screen, String key) {
        PreferenceScreen root = screen.getPreferenceScreen();
        ListAdapter rows = root.getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++)
            if (rows.getItem(i) == screen.findPreference(key))
                root.onItemClick(null, null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void edit(PreferenceFragment screen, String key, String text) {
        click(screen, key);
        ((EditTextPreference) screen.findPreference(key)).getEditText().setText(text);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String summary(PreferenceFragment screen, String key) {
        return String.valueOf(screen.findPreference(key).getSummary());
    }

    @Test
    public void generalShowsTheProxyAndTheIpThroughIt() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(7, settings.getListView().getAdapter().getCount());
        assertNotNull(settings.findViewById(R.id.menuLayout8));
        PreferenceFragment general = open(0);
        Wait.until(() -> summary(general, "ipinfo").contains("ip: 127.0.0.1"));
        assertEquals(app.getString(R.string.proxy_host_summary) + "\nNone", summary(general, "proxy_host"));

        int deadPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        edit(general, "proxy_host", "127.0.0.1");
        edit(general, "proxy_port", String.valueOf(deadPort));
        assertEquals(app.getString(R.string.proxy_host_summary) + "\n127.0.0.1", summary(general, "proxy_host"));
        assertEquals(app.getString(R.string.proxy_port_summary) + "\n" + deadPort, summary(general, "proxy_port"));
        Wait.until(() -> summary(general, "ipinfo").equals(app.getString(R.string.failed_ip)));

        edit(general, "proxy_port", "");
        assertEquals(app.getString(R.string.proxy_port_summary) + "\nNone", summary(general, "proxy_port"));
        Wait.until(() -> summary(general, "ipinfo").contains("ip: 127.0.0.1"));

        server.stop();
        click(general, "ipinfo");
        Wait.until(() -> summary(general, "ipinfo").equals(app.getString(R.string.failed_ip)));
    }
}
