/*
 * Drives the library's remote tab under Robolectric against the local server from StandIns, with a
 * new temporary torrent folder set in the preferences before each test. remoteTab stores a remote
 * list URL, waits for the TV tab's two shows and their lookups, then switches to the remote tab.
 * The tests then check adding a provider through the menu dialog, opening magnet and torrent items
 * from the poster grid, sending list requests through the proxy set in the settings, and the
 * sandbox screen filling the torrent database and letting its Volley threads end.
 */
package com.evvonia.torrentium;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvonia.torrentium.Fragments.RemoteMenuFragment;
import com.evvonia.torrentium.Utils.TorrentInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;
import unnamed.RemoteProvider;
import unnamed.TorrentDatabase;
import unnamed.TorrentiumUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The remote tab and its provider menu, remote downloads, the proxy, the sandbox. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private String listUrl;
    private File torrentDir;

    @Before
    public void start() throws IOException {
        server = StandIns.start(app);
        listUrl = server.url() + "/files/public_torrents/public.torrents.txt";
        torrentDir = Files.createTempDirectory("torrents").toFile();
        // Each test gets its own empty folder, so the downloaded torrent read back later can only
        // come from that test.
        TorrentiumUtils.setStringPreference("torrentDir", torrentDir.getPath(), app);
        TorrentiumUtils.setBooleanPreference("show_app_deprecated", false, app);
    }

    @After
    public void stop() {
        server.stop();
    }

    private LibraryActivity remoteTab(String remoteUrl) {
        TorrentiumUtils.setStringPreference("remoteURL", remoteUrl, app);
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // The TV tab shows the two demo shows; their TMDB lookups end before the tab changes.
        Wait.until(() -> library.torrents.size() == 2 && library.updateIndex >= 2);
        library.findViewById(R.id.button_remote8).performClick();
        return library;
    }

    /**
     * Matches only toasts built on the custom layout whose message view is R.id.toastMessage.
     */
    private static boolean toasted(String message) {
        return ShadowToast.showedCustomToast(message, R.id.toastMessage);
    }

    /**
     * Finds an item by title, not by index, because the test does not set the grid's order; an
     * unknown title fails the test.
     */
    private static int position(GridView grid, String title) {
        for (int i = 0; i < grid.getCount(); i++)
            if (((TorrentInfo) grid.getItemAtPosition(i)).title.equals(title)) return i;
        throw new AssertionError("no item " + title);
    }

    private static TorrentInfo item(GridView grid, String title) {
        return (TorrentInfo) grid.getItemAtPosition(position(grid, title));
    }

    @Test
    public void addedProviderIsCheckedStoredAndFillsTheRemoteTab() {
        // A library entry with the same filename as a remote item lets the test check that the
        // remote item takes its poster.
        TorrentInfo known = new TorrentInfo();
        known.filename = "Sintel.2010.720p.torrent";
        known.title = "Sintel";
        known.urlPoster = "http://127.0.0.1/poster/sintel.jpg";
        known.updated = 1;
        new TorrentDatabase(app).addTorrent(known);
        // With no provider stored yet the menu list has a single row, and clicking it opens the
        // add dialog.
        LibraryActivity library = remoteTab(server.url() + "/files/none.txt");
        GridView grid = library.findViewById(R.id.posterGrid0);
        RemoteMenuFragment menu = (RemoteMenuFragment) library.getSupportFragmentManager().findFragmentById(R.id.remoteMenuFragment);
        ListView providers = menu.getView().findViewById(R.id.remoteMenuList);
        assertEquals(1, providers.getCount());
        providers.performItemClick(null, 0, 0);
        assertTrue(menu.addLinkDialog.isShowing());

        TextView url = menu.addLinkDialog.findViewById(R.id.providerURL);
        // A relative path is refused: the wrong-URL toast shows, the dialog stays open and nothing
        // is stored.
        url.setText("lists/public.torrents.txt");
        menu.addButton.performClick();
        assertTrue(toasted(library.getString(R.string.provider_url_wrong)));
        assertTrue(menu.addLinkDialog.isShowing());
        assertFalse(menu.providerRepository.hasProvider("lists/public.torrents.txt"));

        // The full list URL is accepted, and the library and remote names asserted below are read
        // from it.
        url.setText(listUrl);
        menu.addButton.performClick();
        Wait.until(() -> !menu.addLinkDialog.isShowing());
        // The new provider sits at index 0, and the list grows to two rows.
        RemoteProvider stored = menu.providerRepository.getProviders().get(0);
        assertEquals("Open films", stored.libraryName);
        assertEquals("Films free to share", stored.remoteName);
        assertTrue(toasted(library.getString(R.string.provider_toast)));
        assertEquals(2, providers.getCount());

        assertEquals(0, grid.getCount());
        // Clicking the new provider's row fills the grid with the list's two items.
        providers.performItemClick(null, 0, 0);
        Wait.until(() -> grid.getCount() == 2);
        // A torrent file entry is resolved under the server's files path, while a magnet entry
        // keeps its whole link as remotePath.
        assertEquals(server.url() + "/files/Sintel.2010.720p.torrent", item(grid, "Sintel").remotePath);
        assertEquals(known.urlPoster, item(grid, "Sintel").urlPoster);
        assertEquals("magnet:?xt=urn:btih:08ada5a7a6183aae1e09d831df6748d566095a10&dn=Elephants.Dream.2006.480p",
                item(grid, "Elephants Dream").remotePath);
    }

    @Test
    public void torrentItemDownloadsAndOpensAndMagnetItemOpens() throws IOException {
        LibraryActivity library = remoteTab(listUrl);
        GridView grid = library.findViewById(R.id.posterGrid0);
        Wait.until(() -> grid.getCount() == 2);
        shadowOf(library).clearNextStartedActivities();
        // A swipe left on the last tab keeps it.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(library.remoteTabIndex, library.currentTab);

        TorrentInfo magnet = item(grid, "Elephants Dream");
        // A magnet item opens SelectTorrentActivity straight away, with the link in the magnet
        // extra.
        grid.performItemClick(null, position(grid, "Elephants Dream"), 0);
        Intent opened = shadowOf(library).getNextStartedActivity();
        assertEquals(SelectTorrentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(magnet.remotePath, opened.getStringExtra("magnet"));

        grid.performItemClick(null, position(grid, "Sintel"), 0);
        // A torrent item first shows a list of actions; row 1 saves the file into torrentDir and
        // then opens it.
        AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(actions).clickOnItem(1);
        // Waits for the next activity, then compares the saved bytes with the copy under
        // stubs/data.
        Wait.until(() -> shadowOf(library).peekNextStartedActivity() != null);
        File saved = new File(torrentDir, "Sintel.2010.720p.torrent");
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/Sintel.2010.720p.torrent").toPath()),
                Files.readAllBytes(saved.toPath()));
        opened = shadowOf(library).getNextStartedActivity();
        assertEquals(SelectTorrentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("file://" + saved.getPath(), opened.getStringExtra("file"));
    }

    @Test
    public void requestsGoThroughTheProxyOfTheSettings() throws IOException {
        List<String> proxied = new CopyOnWriteArrayList<>();
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Acting as an HTTP proxy, it records each request URI, absolute for proxied requests, and
        // answers with the same path fetched from the local server.
        proxy.createContext("/", exchange -> {
            proxied.add(exchange.getRequestURI().toString());
            byte[] body = new URL(server.url() + exchange.getRequestURI().getPath()).openStream().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        proxy.start();
        try {
            TorrentiumUtils.setStringPreference("proxy_host", "127.0.0.1", app);
            TorrentiumUtils.setStringPreference("proxy_port", String.valueOf(proxy.getAddress().getPort()), app);
            // The .invalid domain does not resolve, so the grid fills only if the request went
            // through the proxy.
            GridView grid = remoteTab("http://lists.invalid/files/public_torrents/public.torrents.txt").findViewById(R.id.posterGrid0);
            Wait.until(() -> grid.getCount() == 2);
            assertTrue(proxied.contains("http://lists.invalid/files/public_torrents/public.torrents.txt"));
        } finally {
            proxy.stop(0);
        }
    }

    /** Volley's dispatcher threads alive in this process. */
    private static long volleyThreads() {
        // Counts by class name prefix, so a thread subclass from anywhere in that package is
        // counted.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().startsWith("com.android.volley.")).count();
    }

    @Test
    public void sandboxFetchesThePublicList() {
        // Threads left by earlier work set the baseline; the check at the end only needs the count
        // to come back down to it.
        long before = volleyThreads();
        // files_url points the sandbox screen at the local server's files path.
        TorrentiumUtils.setStringPreference("files_url", server.url() + "/files", app);
        Robolectric.buildActivity(sandboxActivity.class).setup();
        TorrentDatabase database = new TorrentDatabase(app);
        // The torrent file entry is stored under its filename and the magnet entry under its dn
        // name.
        Wait.until(() -> database.hasTorrent("Sintel.2010.720p.torrent"));
        assertTrue(database.hasTorrent("Elephants.Dream.2006.480p"));
        // The fetch's request queue stops its threads once the list has come.
        Wait.until(() -> volleyThreads() <= before);
    }
}
