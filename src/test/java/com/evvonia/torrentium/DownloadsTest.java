/*
 * Robolectric tests that run the downloads screen against a real aria2c daemon and a local HTTP
 * server. They check the list rows, the per-item and bulk actions, the limits on adding, the
 * duration formatter and how settings reach the daemon. setUp starts the server and picks a free
 * RPC port for the daemon. It also writes the daemon path, the port and the download folder into
 * the default preferences, so they are in place when open builds a screen. Wait.until then polls
 * until the daemon's status shows in the adapter. tearDown calls AppExitHelper.terminate and then
 * fails if a daemon on that port is still alive.
 */
package com.evvonia.torrentium;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import unnamed.AppExitHelper;
import unnamed.DownloadItem;
import unnamed.DownloadManager;
import unnamed.TorrentiumUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads runs the real aria2c daemon (/usr/bin/aria2c) on a free loopback port and
 * fetches files that this test serves on 127.0.0.1: /fast/ files at once, /slow/ ones at about
 * 160 KB/s (with ranges, for resuming). Every test ends the daemon through AppExitHelper.terminate.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * The completion test compares the saved file's length with this size.
     */
    private static final int FAST_SIZE = 100_000;
    /**
     * At 8192 bytes per 50 ms, this file takes about 24 s to serve (4,000,000 / 8192 ≈ 489
     * chunks), long enough to pause and resume it. It is shown as 3.8 Mo, since 4,000,000 /
     * 1,048,576 ≈ 3.81.
     */
    private static final int SLOW_SIZE = 4_000_000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A cached pool gives each request its own thread, so several slow transfers can run at once;
     * tearDown shuts it down.
     */
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private HttpServer server;
    private String files;
    private File dir;
    private int port;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, which is read back into files after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(threads);
        server.createContext("/", exchange -> {
            // Any path under /slow/ gets the large throttled body, and every other path gets the
            // small one.
            boolean slow = exchange.getRequestURI().getPath().startsWith("/slow/");
            int size = slow ? SLOW_SIZE : FAST_SIZE;
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Only the start offset of a Range header is used; for example, "bytes=1000-" gives
            // from = 1000, and the rest of the file is sent from there.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            if (range != null)
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
            // A ranged request gets 206 with length size - from; a request without a range gets
            // 200 with the full size.
            exchange.sendResponseHeaders(range == null ? 200 : 206, size - from);
            try (OutputStream out = exchange.getResponseBody()) {
                byte[] chunk = new byte[8192];
                // The buffer is never filled because only byte counts matter; the last write is
                // trimmed to what is left, so exactly size - from bytes are sent.
                for (int left = size - from; left > 0; left -= chunk.length) {
                    out.write(chunk, 0, Math.min(left, chunk.length));
                    // 8192 bytes every 50 ms is about 160 KB/s.
                    if (slow) Thread.sleep(50);
                }
            } catch (IOException | InterruptedException closed) {
                // aria2 paused or removed the download
            }
        });
        server.start();
        files = "http://127.0.0.1:" + server.getAddress().getPort();
        dir = folder.newFolder("downloads");
        // Opening and closing a socket on port 0 finds a free port; the socket is closed again so
        // the daemon can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // commit() writes synchronously, so the values are stored before any screen is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("aria2c_path", "/usr/bin/aria2c")
                .putString("aria2c_port", "" + port)
                .putString("downloadDir", dir.getPath())
                .commit();
    }

    @After
    public void tearDown() throws Exception {
        // terminate runs first, so the daemon gets the chance to exit on its own before the
        // process checks below.
        AppExitHelper.terminate();
        server.stop(0);
        // Stopping the server and interrupting its threads ends any slow transfer that is still
        // streaming.
        threads.shutdownNow();
        boolean left = false;
        // Daemons are found by the RPC port option in their command line; the trailing space stops
        // port 680 from matching a daemon on 6800.
        for (ProcessHandle daemon : ProcessHandle.allProcesses()
                .filter(p -> p.info().commandLine().orElse("").contains("--rpc-listen-port=" + port + " ")).toArray(ProcessHandle[]::new)) {
            try {
                // Each daemon gets 10 seconds to exit; one that is still running is killed and the
                // test fails, so no daemon outlives the test.
                daemon.onExit().get(10, TimeUnit.SECONDS);
            } catch (Exception timeout) {
                daemon.destroyForcibly();
                left = true;
            }
        }
        assertFalse("aria2c still ran after terminate", left);
    }

    private DariaActivity open(String title, String url) {
        Intent intent = new Intent(app, DariaActivity.class).putExtra("title", title).putExtra("url", url);
        // setup() is where the screen adds a download from the title and url extras, so each call
        // adds one entry.
        return Robolectric.buildActivity(DariaActivity.class, intent).setup().get();
    }

    private static DownloadItem item(DariaActivity activity, int index) {
        return (DownloadItem) activity.downloadAdapter.getItem(index);
    }

    /** Taps a download, then an entry of its action menu (0 play, 1 resume, 2 pause, 3 delete). */
    private static void act(DariaActivity activity, int index, int action) {
        // The row click must open actionDialog; its dialog then has to be showing for clickOnItem
        // to pick the entry.
        activity.downloadList.performItemClick(null, index, index);
        shadowOf(activity.actionDialog.dialog).clickOnItem(action);
    }

    private static boolean toasted(int text) {
        // Looks for a custom toast whose message view holds this string; toasts shown earlier in
        // the same test also count.
        return ShadowToast.showedCustomToast(RuntimeEnvironment.getApplication().getString(text), R.id.toastMessage);
    }

    @Test
    public void openingDownloadsAddsStartsAndCompletesTheFile() {
        DariaActivity activity = open("Sintel", files + "/fast/sintel.mp4");
        // The adapter is filled from the daemon's status, so the wait lasts until the single row
        // reports complete.
        Wait.until(() -> activity.downloadAdapter.getCount() == 1 && item(activity, 0).statusText.startsWith("complete"));

        // A null convertView makes the adapter inflate a new row from the item's current state.
        View row = activity.downloadAdapter.getView(0, null, activity.downloadList);
        assertEquals("Sintel", ((TextView) row.findViewById(R.id.downloadTitle15)).getText().toString());
        assertEquals("complete - 100%", ((TextView) row.findViewById(R.id.downloadStatus15)).getText().toString());
        assertEquals(100, ((ProgressBar) row.findViewById(R.id.downloadProgress15)).getProgress());
        // The file is saved in the downloadDir preference folder under its URL's file name.
        assertEquals(dir.getPath() + "/sintel.mp4", item(activity, 0).path);
        assertEquals(FAST_SIZE, new File(dir, "sintel.mp4").length());
        // The listed gid must equal the one DownloadManager saved, so the stored and displayed
        // downloads agree.
        assertEquals(item(activity, 0).gid, new DownloadManager(app).getAll().get(0).gid);
    }

    @Test
    public void aRunningDownloadShowsItsProgressAndPausesAndResumes() {
        DariaActivity activity = open("Big", files + "/slow/big.mp4");
        // state - percent - done/total, then speed - time left
        Wait.until(() -> activity.downloadAdapter.getCount() == 1 && item(activity, 0).statusText
                .matches("active - \\d+% - [\\d.]+ [KM]?o/3\\.8 Mo\\n[\\d.]+ [KM]?o/s - (\\d\\dm)?\\d\\ds"));
        assertTrue(item(activity, 0).progress < 100);

        // Entry 2 pauses the download and entry 1 resumes it; each step waits for the daemon's new
        // state to reach the row.
        act(activity, 0, 2);
        Wait.until(() -> item(activity, 0).statusText.startsWith("paused - "));
        act(activity, 0, 1);
        Wait.until(() -> item(activity, 0).statusText.startsWith("active - "));
    }

    @Test
    public void deletingADownloadKeepsOrErasesItsFile() {
        // Two screens add two files, and the second screen lists both with One at index 0.
        open("One", files + "/fast/one.mp4");
        DariaActivity activity = open("Two", files + "/fast/two.mp4");
        Wait.until(() -> activity.downloadAdapter.getCount() == 2
                && item(activity, 0).statusText.startsWith("complete") && item(activity, 1).statusText.startsWith("complete"));
        DownloadItem one = item(activity, 0);
        DownloadItem two = item(activity, 1);

        // Entry 3 opens the delete dialog. The positive button keeps the file on disk and the
        // negative button erases it. Both remove the download from the daemon and from
        // DownloadManager.
        act(activity, 0, 3);
        activity.deleteDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any main-thread work the button click queued before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(one.path).isFile());
        assertNull(AppExitHelper.getStatus(one.gid));
        assertEquals(two.url, new DownloadManager(app).getAll().get(0).url);

        // After the first delete, Two has moved to index 0.
        act(activity, 0, 3);
        activity.deleteDialog.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(two.path).exists());
        assertNull(AppExitHelper.getStatus(two.gid));
        assertTrue(new DownloadManager(app).getAll().isEmpty());
    }

    @Test
    public void pauseAllThenDeleteAll() {
        DariaActivity activity = open("Big", files + "/slow/big.mp4");
        Wait.until(() -> activity.downloadAdapter.getCount() == 1 && item(activity, 0).statusText.startsWith("active"));
        String gid = item(activity, 0).gid;
        // In this bulk list, item 0 pauses every download and item 1 deletes every download.
        ListView actions = activity.findViewById(R.id.listAction15);

        actions.performItemClick(null, 0, 0);
        Wait.until(() -> item(activity, 0).statusText.startsWith("paused"));
        actions.performItemClick(null, 1, 1);
        Wait.until(() -> activity.downloadAdapter.getCount() == 0);
        // With the list empty, the no-results view must be visible.
        assertEquals(View.VISIBLE, activity.noResultsView.getVisibility());
        assertNull(AppExitHelper.getStatus(gid));
    }

    @Test
    public void refusesAListedUrlAndAFifthDownload() {
        // Coming back to the screen, as from the player, does not add its download again.
        Robolectric.buildActivity(DariaActivity.class, new Intent(app, DariaActivity.class).putExtra("title", "Part 1")
                .putExtra("url", files + "/fast/part1.mp4")).setup().pause().resume();
        assertFalse(toasted(R.string.not_add_download));
        // A new screen with a URL that is already listed must show the refusal toast and add
        // nothing.
        open("Part 1 again", files + "/fast/part1.mp4");
        assertTrue(toasted(R.string.not_add_download));
        assertEquals(1, new DownloadManager(app).getAll().size());

        // Parts 2 to 4 bring the list to four entries without the limit toast; a fifth entry is
        // refused and the count stays at 4.
        for (int i = 2; i <= 4; i++)
            open("Part " + i, files + "/fast/part" + i + ".mp4");
        assertFalse(toasted(R.string.too_many_download));
        open("Part 5", files + "/fast/part5.mp4");
        assertTrue(toasted(R.string.too_many_download));
        assertEquals(4, new DownloadManager(app).getAll().size());
    }

    @Test
    public void timeLeftKeepsItsHours() {
        // CLOCK_FORMAT with true gives 01:00:00 for 3600 s but only 05 for 5 s. The hours format
        // keeps all 100 hours of 360005 s (100 × 3600 + 5) and leaves out the zero minutes.
        assertEquals("01:00:00", TorrentiumUtils.DurationFormatter.formatDuration(3600, TorrentiumUtils.DurationFormatter.CLOCK_FORMAT, true));
        assertEquals("05", TorrentiumUtils.DurationFormatter.formatDuration(5, TorrentiumUtils.DurationFormatter.CLOCK_FORMAT, true));
        assertEquals("100h05s", TorrentiumUtils.DurationFormatter.formatDuration(360005, TorrentiumUtils.DurationFormatter.HOURS_MINUTES_SECONDS_FORMAT, true));
    }

    @Test
    public void aDaemonThatCannotStartIsReported() {
        // The daemon path points at a file that does not exist in the temporary folder, so
        // starting the daemon fails.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("aria2c_path", dir.getPath() + "/no-aria2c").commit();
        DariaActivity activity = open("Sintel", files + "/fast/sintel.mp4");
        // The screen must toast that the daemon is not running and still list the download, marked
        // failed.
        assertTrue(toasted(R.string.daria_not_running));
        assertEquals("failed", item(activity, 0).statusText);
    }

    @Test
    public void theDownloadSettingsReachTheDaemon() throws Exception {
        // The settings are committed before the screen opens, since the daemon is started with
        // them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("maxThread", "2").putString("downloadSpeed", "512K")
                .putString("streamAlgo", "geom").putString("cacheSize", "32M").commit();
        Robolectric.buildActivity(DariaActivity.class).setup();
        // The test reads the daemon's options back over RPC. 512K becomes 524288 (512 × 1024) and
        // 32M becomes 33554432 (32 × 1024 × 1024).
        JSONObject options = (JSONObject) AppExitHelper.call("aria2.getGlobalOption");
        assertEquals("2", options.getString("max-concurrent-downloads"));
        assertEquals("524288", options.getString("max-overall-download-limit"));
        assertEquals("geom", options.getString("stream-piece-selector"));
        assertEquals("33554432", options.getString("disk-cache"));
    }
}
