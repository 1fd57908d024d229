/*
 * Runs the player screen under Robolectric against a JDK HttpServer on the loopback address, which
 * serves a short Matroska clip and a generated half-hour WAV stream that honours Range requests.
 * Each test builds PlayerActivity from an intent, takes the ExoPlayer from its PlayerView and
 * polls until it is ready, then drives buttons, dialogs and key presses. The tests cover the audio
 * and subtitle pickers, the resize modes cycled by the down key, an extra subtitle file, the
 * next-episode button, and the position kept in PlaybackPositionStore on pause and offered as a
 * resume dialog on the next start. The server is created before each test and stopped after it,
 * and the gate latch is read by the server's handler threads while the test replaces it.
 */
package com.evvonia.torrentium;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import unnamed.PlaybackPositionStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ExoPlayer plays media served on 127.0.0.1; tracks, scale modes and the resume position. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    Application app = RuntimeEnvironment.getApplication();
    HttpServer server;
    /** Holds the long file back, as a remote stream that is slow to start. */
    CountDownLatch gate = new CountDownLatch(0);

    @Before
    public void serve() throws IOException {
        // Port 0 asks the system for any free port, read back in url(); the cached pool gives each
        // request its own thread, so a response held by the gate does not block the others.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        // clip.mkv: half a second of PCM audio (English) and a French text subtitle.
        server.createContext("/clip.mkv", exchange -> {
            try (InputStream in = getClass().getResourceAsStream("/media/clip.mkv"); OutputStream out = exchange.getResponseBody()) {
                byte[] clip = in.readAllBytes();
                exchange.sendResponseHeaders(200, clip.length);
                out.write(clip);
            }
        });
        // long.wav: 30 minutes of A-law audio (8 kHz mono), sent from the byte a seek asks for. No
        // decoder here plays A-law, so the player's clock is the looper's and does not run ahead.
        server.createContext("/long.wav", exchange -> {
            try {
                // With the initial latch of zero this returns at once; if nobody counts down, the
                // timed wait still lets the request through after 20 seconds, and its false result
                // is ignored.
                gate.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // 14,400,000 one-byte samples at 8000 per second last 1800 seconds, which is 1,800,000
            // ms, after the 44-byte header.
            int length = 44 + 30 * 60 * 8000;
            // RIFF chunk size counts everything after its first 8 bytes, then format tag 6, one
            // channel, 8000 samples and 8000 bytes per second, block align 1, 8 bits per sample,
            // and the data chunk size.
            byte[] header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes())
                    .putInt(length - 8).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 6)
                    .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes()).putInt(length - 44).array();
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Takes the first number of a header such as bytes=100- so that from is 100; without a
            // Range header the whole file is sent from 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            // For from = 100 this reads bytes 100-14400043/14400044.
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
            // A write that fails because the connection closed, as on a seek or stop, is caught so
            // the handler ends without an error.
            try (OutputStream out = exchange.getResponseBody()) {
                // 206 only when the request starts past byte zero; the declared length is the
                // bytes that remain.
                exchange.sendResponseHeaders(from > 0 ? 206 : 200, length - from);
                // Sends the rest of the header when the range starts inside it: from = 10 writes
                // header bytes 10 to 43, and any from of 44 or more writes none.
                out.write(header, Math.min(from, 44), 44 - Math.min(from, 44));
                byte[] silence = new byte[8000];
                // Zero bytes fill the data from wherever the range starts past the header, in
                // 8000-byte chunks with the last one cut to what remains.
                for (int at = Math.max(from, 44); at < length; at += silence.length) {
                    out.write(silence, 0, Math.min(silence.length, length - at));
                }
            } catch (IOException closedByThePlayer) {
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static Player playerOf(PlayerActivity activity) {
        return ((PlayerView) activity.findViewById(R.id.exoplayerView)).getPlayer();
    }

    /**
     * Reads the labels of a list dialog through its adapter, in order, so they can be compared
     * with expected arrays.
     */
    static String[] items(AlertDialog dialog) {
        ListView list = dialog.getListView();
        String[] items = new String[list.getAdapter().getCount()];
        for (int i = 0; i < items.length; i++) items[i] = list.getAdapter().getItem(i).toString();
        return items;
    }

    @Test
    public void playsAVideoFromAnotherAppWithItsTracksAndScaleModes() {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url("/clip.mkv")), "video/*");
        // Checks the manifest: a video ACTION_VIEW intent from another app resolves to
        // PlayerActivity.
        assertEquals(PlayerActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, view).setup();
        PlayerActivity activity = controller.get();
        Player player = playerOf(activity);
        // Past 100 ms the half-second clip is playing, not only buffered.
        Wait.until(() -> player.getPlaybackState() == Player.STATE_READY && player.getCurrentPosition() > 100);
        // This intent has no title extra, and the title view reads Unknown.
        assertEquals("Unknown", ((TextView) activity.findViewById(R.id.mediaTitle)).getText().toString());

        activity.findViewById(R.id.exo_bt_audio_track).performClick();
        // Off comes first in each picker, then one row per track.
        assertArrayEquals(new String[]{"Off", "en - Audio track"}, items((AlertDialog) ShadowDialog.getLatestDialog()));
        activity.findViewById(R.id.exo_bt_subtitles).performClick();
        AlertDialog subtitles = (AlertDialog) ShadowDialog.getLatestDialog();
        assertArrayEquals(new String[]{"Off", "fr - x-subrip"}, items(subtitles));
        // Row 1 is the French track; row 0, chosen further down, turns text tracks off again.
        shadowOf(subtitles).clickOnItem(1);
        Wait.until(() -> player.getCurrentTracks().isTypeSelected(C.TRACK_TYPE_TEXT));
        activity.findViewById(R.id.exo_bt_subtitles).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Wait.until(() -> !player.getCurrentTracks().isTypeSelected(C.TRACK_TYPE_TEXT));

        PlayerView playerView = activity.findViewById(R.id.exoplayerView);
        playerView.hideController();
        TextView label = activity.findViewById(R.id.command8);
        int[] modes = {AspectRatioFrameLayout.RESIZE_MODE_FIT, AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT,
                AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH, AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
                AspectRatioFrameLayout.RESIZE_MODE_FILL};
        // The labels do not follow the constant names: FIXED_HEIGHT shows Fit width and
        // FIXED_WIDTH shows Fit height.
        String[] labels = {"Fit", "Fit width", "Fit height", "Zoom", "Fill"};
        for (int i = 0; i < modes.length; i++) {
            // Five presses walk the modes in this order, with the first press landing on Fit.
            activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            assertEquals(modes[i], playerView.getResizeMode());
            assertEquals(labels[i], label.getText().toString());
        }
        controller.pause().stop().destroy();
    }

    /**
     * Starts the player on the long WAV under the title Long walk, which is also the key of its
     * saved position; the one-element array hands the controller back so the caller can end the
     * activity later.
     */
    PlayerActivity play(ActivityController<PlayerActivity>[] controller) {
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("title", "Long walk").putExtra("uri", url("/long.wav"));
        controller[0] = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        return controller[0].get();
    }

    @Test
    public void playsTheSubtitleFilePrepareFetched() throws IOException {
        // The subtitle file sits in the app cache and reaches the player by path in the sub extra.
        java.io.File srt = new java.io.File(app.getCacheDir(), "clip.srt");
        java.nio.file.Files.write(srt.toPath(), "1\n00:00:00,000 --> 00:00:01,000\nHello\n".getBytes());
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("title", "Clip")
                .putExtra("uri", url("/clip.mkv")).putExtra("sub", srt.getPath());
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        Player player = playerOf(activity);
        Wait.until(() -> player.getPlaybackState() == Player.STATE_READY);
        activity.findViewById(R.id.exo_bt_subtitles).performClick();
        // Three rows are expected, one more than the pickers list for the clip on its own.
        assertEquals(3, items((AlertDialog) ShadowDialog.getLatestDialog()).length);
    }

    @Test
    public void offersEveryFileOfTheTorrentUpToTheLastAsTheNextEpisode() throws IOException {
        // The lookups of the torrent screen go to the local server for the length of the test, and
        // it is stopped even when an assertion fails.
        StandInServer debrid = StandIns.start(app);
        try {
            // The torrent screen numbers the files from 1: playing the second of three offers the third.
            Intent intent = new Intent(app, PlayerActivity.class).putExtra("title", "Bonanza - Episode 2")
                    .putExtra("uri", url("/clip.mkv")).putExtra("torrent", "file:///sdcard/Bonanza.S01.1959.480p.torrent")
                    .putExtra("index", 2).putExtra("maxIndex", 3);
            PlayerActivity second = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
            assertEquals(View.VISIBLE, second.findViewById(R.id.nextEpisode).getVisibility());
            // putExtra changes the same intent, so this activity differs only in index 3, equal to
            // maxIndex, and the button is hidden.
            PlayerActivity last = Robolectric.buildActivity(PlayerActivity.class, intent.putExtra("index", 3)).setup().get();
            assertEquals(View.INVISIBLE, last.findViewById(R.id.nextEpisode).getVisibility());
        } finally {
            debrid.stop();
        }
    }

    /**
     * Requires both the ready state and a position at or past the target, so a ready state left
     * over from before the seek does not pass.
     */
    static void seekAndWait(Player player, long position) {
        player.seekTo(position);
        Wait.until(() -> player.getPlaybackState() == Player.STATE_READY && player.getCurrentPosition() >= position);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void savesThePositionOnPauseOffersItNextTimeAndDropsItNearTheEnd() {
        // A generic array cannot be created with a type argument, hence the raw array and the
        // suppressed unchecked warning.
        ActivityController<PlayerActivity>[] controller = new ActivityController[1];
        PlayerActivity activity = play(controller);
        Player player = playerOf(activity);
        Wait.until(() -> player.getPlaybackState() == Player.STATE_READY);
        // Pausing before the seek keeps the position from running on while the test waits.
        activity.findViewById(R.id.exo_pause).performClick();
        seekAndWait(player, 180_000);
        activity.findViewById(R.id.exo_play).performClick();
        // Playing half a second past 180,000 ms shows that the seek took and that time moves.
        Wait.until(() -> player.getCurrentPosition() >= 180_500);
        activity.findViewById(R.id.exo_pause).performClick();
        // Read after the pause, this is the value the store must hold once the activity is
        // destroyed.
        long paused = player.getCurrentPosition();
        controller[0].pause().stop().destroy();
        assertTrue(activity.isFinishing());
        // A fresh store reads what the activity saved under the title.
        PlaybackPositionStore positions = new PlaybackPositionStore(app);
        positions.load();
        assertEquals(paused, positions.getPosition("Long walk"));

        // The resume answer given once the stream is ready seeks at once.
        activity = play(controller);
        // The resume dialog is taken right after setup but answered only once the stream is ready.
        AlertDialog ready = (AlertDialog) ShadowDialog.getLatestDialog();
        Player started = playerOf(activity);
        Wait.until(() -> started.getPlaybackState() == Player.STATE_READY);
        ready.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> started.getPlaybackState() == Player.STATE_READY && started.getCurrentPosition() >= paused);
        controller[0].pause().stop().destroy();

        // This run holds back the WAV response, so the resume answer arrives while the player is
        // still loading and has to take effect once the stream becomes ready.
        gate = new CountDownLatch(1);
        activity = play(controller);
        AlertDialog resume = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(resume.isShowing());
        resume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Releasing the held request lets loading go on after the answer.
        gate.countDown();
        Player again = playerOf(activity);
        Wait.until(() -> again.getPlaybackState() == Player.STATE_READY && again.getCurrentPosition() >= paused);

        activity.findViewById(R.id.exo_pause).performClick();
        // Within the last ten minutes the position is not worth keeping.
        seekAndWait(again, 1_500_000);
        controller[0].pause().stop().destroy();
        // Reloads the same store to see what the last activity left.
        positions.load();
        assertFalse(positions.hasPosition("Long walk"));
    }
}
