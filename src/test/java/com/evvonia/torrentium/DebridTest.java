/*
 * Drives the debrid screens under Robolectric against a local server started before each test and
 * stopped after it. Tests seed sign-in preferences with signedIn, build an activity, then pump the
 * main looper with until until a field or view reaches the expected state. Results are read from
 * public fields, list rows, dialogs, toasts and TextView changes captured by record. The helper
 * idle probes a Volley queue without cancelling anything, so a wait can also require that no
 * request is still in flight.
 */
package com.evvonia.torrentium;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import unnamed.TorrentiumDebridClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The debrid account screen, magnets on the torrent screen, Prepare's debrid flow and the
 * Real-Debrid sign-in state of the settings, against the stand-in of stubs/data/debrid-account.json.
 */
@RunWith(RobolectricTestRunner.class)
public class DebridTest {

    /**
     * SINTEL matches a torrent the account already lists, so preparing it adds none; COSMOS is not
     * listed and resolves into three files.
     */
    static final String COSMOS = "magnet:?xt=urn:btih:c9e15763f722f23e98a29decdfae341b98d53056&dn=Cosmos.Laundromat.S01.720p";
    static final String SINTEL = "magnet:?xt=urn:btih:08ada5a7a6183aae1e09d831df6748d566095a10&dn=Sintel.2010.1080p.mkv";

    Application app;
    StandInServer server;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server is bound to the application context; stop shuts it after every test, so no
        // test's server outlives it.
        server = StandIns.start(app);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A sign-in of the data file's account stored by an earlier run. */
    void signedIn(String account, String refreshToken) {
        // The credentials derive from the account name, so signedIn("demo", "refresh-demo") stores
        // client-demo, secret-demo and refresh-demo. commit writes synchronously, so the values
        // are in place before the next activity reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("debrid_client_id", "client-" + account)
                .putString("debrid_client_secret", "secret-" + account).putString("refresh_token", refreshToken).commit();
    }

    /** Runs the main looper in larger steps than Wait's default, through the handler's 5 s polls. */
    static void until(BooleanSupplier condition) {
        // 250 ms looper steps; the last argument bounds how long the condition may stay false.
        Wait.until(condition, Duration.ofMillis(250), 30000);
    }

    /** Whether a Volley queue has no request left unanswered. */
    static boolean idle(RequestQueue queue) {
        // An array holder is used because the lambda can only capture effectively final locals.
        boolean[] busy = {false};
        // The filter returns false for every request, so cancelAll cancels none and only serves to
        // visit what is queued. An empty queue leaves busy false and counts as idle.
        queue.cancelAll(request -> {
            busy[0] = true;
            return false;
        });
        return !busy[0];
    }

    /** The account's torrents as the stand-in lists them, through the app's client. */
    JSONArray accountTorrents() {
        // Same holder pattern. An error throws instead of leaving list[0] null until the wait runs
        // out.
        JSONObject[] list = {null};
        new TorrentiumDebridClient(app).listTorrents(100, new TorrentiumDebridClient.ResponseCallback() {
            public void onSuccess(JSONObject response) {
                list[0] = response;
            }

            public void onError(String error) {
                throw new AssertionError(error);
            }
        });
        until(() -> list[0] != null);
        // optJSONArray yields null rather than throwing when "results" is missing.
        return list[0].optJSONArray("results");
    }

    static String row(ListView list, int position) {
        // Passing null as the convert view makes the adapter build a fresh row. Its two texts are
        // joined as "Sintel.2010.1080p.mkv | downloaded - 100%".
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(android.R.id.text1)).getText() + " | " + ((TextView) view.findViewById(android.R.id.text2)).getText();
    }

    static void record(TextView view, List<String> texts) {
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                // Only a value differing from the last one recorded is added, so "0%", "0%", "50%
                // - 8 seeders" records two entries. The sequence asserts below rely on this.
                if (texts.isEmpty() || !texts.get(texts.size() - 1).equals(s.toString()))
                    texts.add(s.toString());
            }
        });
    }

    String deviceCodeShown() {
        // Both checks are needed: the latest dialog may exist before it is shown, or may already
        // be dismissed.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void accountScreenSignsInListsOpensDeletesAndLogsOut() {
        // setup runs create, start and resume. With no stored token the screen begins the device
        // sign-in.
        DebridActivity screen = Robolectric.buildActivity(DebridActivity.class).setup().get();
        String code = deviceCodeShown();
        // The message is the verification address, a blank line, then the code.
        assertTrue(code, code.startsWith(server.url() + "/debrid/device\n\nCODE"));
        // Waiting for an idle queue as well as two torrents lets the user info request finish
        // before its text is checked.
        until(() -> screen.torrents.size() == 2 && idle(screen.debridClient.queue));
        assertEquals("User: demo_user\nPremium: Yes 30 days", screen.userInfoView.getText().toString());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getString("refresh_token", "").isEmpty());
        assertEquals("Sintel.2010.1080p.mkv | downloaded - 100%", row(screen.listView, 0));
        assertEquals("Big.Buck.Bunny.2008.720p | downloading - 50% - 2.4 Mo/s - 12 seeders", row(screen.listView, 1));

        // Tapping the first row opens a dialog; its first option starts SelectTorrentActivity,
        // which is then built from that same intent.
        screen.listView.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectTorrentActivity.class.getName(), open.getComponent().getClassName());
        SelectTorrentActivity torrent = Robolectric.buildActivity(SelectTorrentActivity.class, open).setup().get();
        assertEquals(1, torrent.torrentList.getAdapter().getCount());
        // The file URL is built on the server's own address, so it follows whatever port the
        // server got.
        assertEquals(server.url() + "/debrid/d/T1SINTEL/1", torrent.torrentFiles[0].url);

        // The second option on the second row deletes it. The list shrinks at once, before the
        // server has answered.
        screen.listView.performItemClick(null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, screen.listView.getAdapter().getCount());
        assertEquals(1, screen.listView.getCount());
        // The delete must finish first, or the reload from the action list's first entry could
        // still see two torrents.
        until(() -> idle(screen.debridClient.queue));
        ((ListView) screen.findViewById(R.id.listAction13)).performItemClick(null, 0, 0);
        until(() -> screen.torrents.size() == 1 && idle(screen.debridClient.queue));
        assertTrue(row(screen.listView, 0).startsWith("Sintel"));

        ((ListView) screen.findViewById(R.id.listAction13)).performItemClick(null, 1, 1);
        assertTrue(screen.isFinishing());
        // The default "x" shows the token is stored as an empty string rather than removed.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("refresh_token", "x"));
    }

    @Test
    public void magnetOpensTheTorrentScreenWithTheFilesTheServiceLists() {
        // The sign-in must be stored before the activity is built, since it reads the token while
        // starting.
        signedIn("demo", "refresh-demo");
        SelectTorrentActivity screen = Robolectric.buildActivity(SelectTorrentActivity.class,
                new Intent(app, SelectTorrentActivity.class).putExtra("magnet", COSMOS)).setup().get();
        until(() -> screen.torrentFiles != null);
        assertEquals(3, screen.torrentList.getAdapter().getCount());
        // File names keep a leading slash.
        assertEquals("/Cosmos.Laundromat.S01E02.720p.mkv", screen.torrentFiles[1].name);
        // The hash is the btih part of the magnet.
        assertEquals("c9e15763f722f23e98a29decdfae341b98d53056", screen.hash);
    }

    @Test
    public void magnetWithoutFilesOrWithoutPremiumListsNothing() {
        signedIn("demo", "refresh-demo");
        // The server lists no files for this magnet, so the screen hides the loader and shows the
        // empty view.
        SelectTorrentActivity empty = Robolectric.buildActivity(SelectTorrentActivity.class,
                new Intent(app, SelectTorrentActivity.class).putExtra("magnet", "magnet:?xt=urn:btih:0000000000000000000000000000000000000001&dn=Nothing")).setup().get();
        until(() -> empty.noFilesView.getVisibility() == View.VISIBLE);
        assertNull(empty.torrentFiles);
        assertEquals(View.INVISIBLE, empty.loaderView.getVisibility());

        // The free account lacks premium, so the same magnet yields no files and a not_premium
        // toast.
        signedIn("free", "refresh-free");
        SelectTorrentActivity free = Robolectric.buildActivity(SelectTorrentActivity.class,
                new Intent(app, SelectTorrentActivity.class).putExtra("magnet", COSMOS)).setup().get();
        until(() -> free.noFilesView.getVisibility() == View.VISIBLE);
        assertNull(free.torrentFiles);
        assertEquals(app.getString(R.string.not_premium),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastMessage)).getText().toString());
    }

    PrepareActivity prepare(String magnet, String name, int index, List<String> statuses, List<String> progress) {
        Intent intent = new Intent(app, PrepareActivity.class).putExtra("uri", magnet).putExtra("name", name)
                .putExtra("index", index).putExtra("title", "Title");
        ActivityController<PrepareActivity> controller = Robolectric.buildActivity(PrepareActivity.class, intent).create();
        PrepareActivity screen = controller.get();
        // The listeners are attached after create but before start, so every text set from start
        // on is caught.
        record(screen.statusView, statuses);
        record(screen.progressText, progress);
        controller.start().resume().visible();
        return screen;
    }

    @Test
    public void prepareTurnsAMagnetFileIntoALink() {
        signedIn("demo", "refresh-demo");
        List<String> statuses = new ArrayList<>(), progress = new ArrayList<>();
        PrepareActivity screen = prepare(COSMOS, "/Cosmos.Laundromat.S01E02.720p.mkv", 2, statuses, progress);
        // link begins as an empty string, not null.
        until(() -> !screen.link.isEmpty());
        assertTrue(screen.link, screen.link.startsWith(server.url() + "/debrid/download/") && screen.link.endsWith("/Cosmos.Laundromat.S01E02.720p.mkv"));
        assertEquals(screen.link, screen.urlView.getText().toString());
        assertEquals("Logged in,Converting…,Unrestricting link…,Link ready,Ready to play", String.join(",", statuses));
        // Progress passes through an intermediate poll before reaching 100%.
        assertEquals("0%,50% - 8 seeders,100%", String.join(",", progress));
        assertTrue(screen.isButtonEnabled(screen.playButton) && screen.isButtonEnabled(screen.downloadButton));
    }

    @Test
    public void prepareReusesAnExistingTorrentAndShowsAFailedSignIn() {
        signedIn("demo", "refresh-demo");
        List<String> statuses = new ArrayList<>(), progress = new ArrayList<>();
        PrepareActivity screen = prepare(SINTEL, "/Sintel.2010.1080p.mkv", 1, statuses, progress);
        until(() -> !screen.link.isEmpty());
        assertEquals(server.url() + "/debrid/download/T1SINTEL1/Sintel.2010.1080p.mkv", screen.link);
        // Still two torrents: the existing Sintel entry was reused, not added again.
        assertEquals(2, accountTorrents().length());

        // A revoked refresh token makes sign-in fail. The progress list is shared but not checked
        // again.
        signedIn("demo", "refresh-revoked");
        List<String> failed = new ArrayList<>();
        PrepareActivity refused = prepare(SINTEL, "/Sintel.2010.1080p.mkv", 1, failed, progress);
        until(() -> failed.contains(app.getString(R.string.login_failed)));
        assertFalse(refused.isButtonEnabled(refused.playButton));

        DebridActivity account = Robolectric.buildActivity(DebridActivity.class).setup().get();
        // The account screen with the same revoked token shows the error cover in place of its
        // list.
        until(() -> account.coverView.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.something_went_wrong), account.coverView.getText().toString());
        assertEquals(View.INVISIBLE, account.loaderView.getVisibility());
    }

    @Test
    public void prepareStopsPollingWhenItsBackArrowIsTapped() {
        signedIn("demo", "refresh-demo");
        List<String> statuses = new ArrayList<>(), progress = new ArrayList<>();
        PrepareActivity screen = prepare(COSMOS, "/Cosmos.Laundromat.S01E02.720p.mkv", 2, statuses, progress);
        until(() -> screen.dialog.isShowing());
        // The back arrow is tapped while the dialog is showing, mid-polling.
        screen.findViewById(R.id.button_back4).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(screen.dialog.isShowing());
        // The main looper keeps running for two more seconds, long enough for a pending poll to
        // fire.
        long settle = System.currentTimeMillis() + 2000;
        until(() -> System.currentTimeMillis() > settle);
        // No link and no unrestricting status prove polling stopped with the screen.
        assertTrue(screen.link.isEmpty());
        assertFalse(statuses.contains(app.getString(R.string.unrestricting)));
    }

    @Test
    public void settingsShowTheSignInState() {
        // EXTRA_SHOW_FRAGMENT opens the Real-Debrid fragment directly instead of the header list.
        Intent intent = new Intent(app, SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.RealDebridPreferenceFragment.class.getName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        SettingsActivity.RealDebridPreferenceFragment fragment = null;
        // The fragment is found by type. If it is absent, fragment stays null and findPreference
        // fails.
        for (android.app.Fragment f : settings.getFragmentManager().getFragments())
            if (f instanceof SettingsActivity.RealDebridPreferenceFragment) fragment = (SettingsActivity.RealDebridPreferenceFragment) f;
        Preference login = fragment.findPreference("realLogin"), logout = fragment.findPreference("realLogout");
        assertTrue(login.isEnabled() && !logout.isEnabled());
        assertEquals(app.getString(R.string.login_real), login.getSummary());

        // The click listener is invoked directly; the device code dialog must appear before the
        // sign-in completes.
        login.getOnPreferenceClickListener().onPreferenceClick(login);
        deviceCodeShown();
        until(() -> !login.isEnabled());
        assertTrue(logout.isEnabled());
        assertEquals(app.getString(R.string.logged_in), login.getSummary());

        // Logout takes effect at once, with no wait needed before the checks.
        logout.getOnPreferenceClickListener().onPreferenceClick(logout);
        assertTrue(login.isEnabled() && !logout.isEnabled());
        assertEquals(app.getString(R.string.login_real), login.getSummary());
    }
}
