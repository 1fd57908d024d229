package com.evvonia.torrentium;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.concurrent.Executors;

import unnamed.PlaybackPositionStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 10: ExoPlayer plays media served on 127.0.0.1; tracks, scale modes and the resume position. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    Application app = RuntimeEnvironment.getApplication();
    HttpServer server;

    @Before
    public void serve() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        // clip.mkv: half a second of PCM audio (English) and a French text subtitle.
        server.createContext("/clip.mkv", exchange -> {
            try (InputStream in = getClass().getResourceAsStream("/media/clip.mkv")) {
                send(exchange.getResponseBody(), in.readAllBytes(), 0, exchange);
            }
        });
        // long.wav: 16 minutes of silence (8 kHz, 16-bit mono), sent from the byte a seek asks for.
        server.createContext("/long.wav", exchange -> {
            int size = 16 * 60 * 16000;
            byte[] wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes())
                    .putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes()).putInt(size).array();
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (wav.length - 1) + "/" + wav.length);
            send(exchange.getResponseBody(), wav, from, exchange);
        });
        server.start();
    }

    static void send(OutputStream out, byte[] body, int from, com.sun.net.httpserver.HttpExchange exchange) {
        try (out) {
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
            out.write(body, from, body.length - from);
        } catch (IOException closedByThePlayer) {
        }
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

    static String[] items(AlertDialog dialog) {
        ListView list = dialog.getListView();
        String[] items = new String[list.getAdapter().getCount()];
        for (int i = 0; i < items.length; i++) items[i] = list.getAdapter().getItem(i).toString();
        return items;
    }

    @Test
    public void playsAVideoFromAnotherAppWithItsTracksAndScaleModes() {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url("/clip.mkv")), "video/*");
        assertEquals(PlayerActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, view).setup();
        PlayerActivity activity = controller.get();
        Player player = playerOf(activity);
        Wait.until(() -> player.getPlaybackState() == Player.STATE_READY && player.getCurrentPosition() > 100);
        assertEquals("Unknown", ((TextView) activity.findViewById(R.id.mediaTitle)).getText().toString());

        activity.findViewById(R.id.exo_bt_audio_track).performClick();
        assertArrayEquals(new String[]{"Off", "en - Audio track"}, items((AlertDialog) ShadowDialog.getLatestDialog()));
        activity.findViewById(R.id.exo_bt_subtitles).performClick();
        assertArrayEquals(new String[]{"Off", "fr - x-subrip"}, items((AlertDialog) ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();

        PlayerView playerView = activity.findViewById(R.id.exoplayerView);
        playerView.hideController();
        TextView label = activity.findViewById(R.id.command8);
        int[] modes = {AspectRatioFrameLayout.RESIZE_MODE_FIT, AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT,
                AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH, AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
                AspectRatioFrameLayout.RESIZE_MODE_FILL};
        String[] labels = {"Fit", "Fit width", "Fit height", "Zoom", "Fill"};
        for (int i = 0; i < modes.length; i++) {
            activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            assertEquals(modes[i], playerView.getResizeMode());
            assertEquals(labels[i], label.getText().toString());
        }
        controller.pause().stop().destroy();
    }

    PlayerActivity play(ActivityController<PlayerActivity>[] controller) {
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("title", "Long walk").putExtra("uri", url("/long.wav"));
        controller[0] = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        return controller[0].get();
    }

    static void seekAndWait(Player player, long position) {
        player.seekTo(position);
        Wait.until(() -> player.getPlaybackState() == Player.STATE_READY && player.getCurrentPosition() >= position);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void savesThePositionOnPauseOffersItNextTimeAndDropsItNearTheEnd() {
        ActivityController<PlayerActivity>[] controller = new ActivityController[1];
        PlayerActivity activity = play(controller);
        Player player = playerOf(activity);
        Wait.until(() -> player.getPlaybackState() == Player.STATE_READY);
        activity.findViewById(R.id.exo_pause).performClick();
        seekAndWait(player, 180_000);
        controller[0].pause().stop().destroy();
        assertTrue(activity.isFinishing());
        PlaybackPositionStore positions = new PlaybackPositionStore(app);
        positions.load();
        assertEquals(180_000, positions.getPosition("Long walk"));

        activity = play(controller);
        AlertDialog resume = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(resume.isShowing());
        resume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Player again = playerOf(activity);
        Wait.until(() -> again.getPlaybackState() == Player.STATE_READY && again.getCurrentPosition() >= 180_000);

        // Within the last ten minutes the position is not worth keeping.
        activity.findViewById(R.id.exo_pause).performClick();
        seekAndWait(again, 700_000);
        controller[0].pause().stop().destroy();
        positions.load();
        assertFalse(positions.hasPosition("Long walk"));
    }
}
