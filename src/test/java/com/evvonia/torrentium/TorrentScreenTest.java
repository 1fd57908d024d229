/*
 * Drives SelectTorrentActivity on a .torrent written for each test, and PrepareActivity on its
 * own. The tests cover the file list and its sizes, and favourites toggled by long press and kept
 * by file name. They also cover subtitle and audio choices remembered for the torrent, and episode
 * details loaded from the local server and reused after it stops. Finally they cover how Prepare's
 * buttons route the stream link to the player, the downloads screen and the subtitle screen. The
 * server runs for each test, and some tests stop it midway to show that later data comes from what
 * was already loaded.
 */
package com.evvonia.torrentium;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;
import unnamed.PlaybackAnalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The file list of a .torrent, its favourites, languages and episode details; Prepare's buttons. */
@RunWith(RobolectricTestRunner.class)
public class TorrentScreenTest {

    /**
     * TemporaryFolder deletes the written torrent and its folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Application app = RuntimeEnvironment.getApplication();
    StandInServer server;
    Intent open;

    @Before
    public void setUp() throws Exception {
        server = StandIns.start(app);
        // A multi-file torrent: two episodes and a text file, as the info dictionary lists them.
        String[] names = {"Bonanza.S01E01.480p.mkv", "Bonanza.S01E02.480p.mkv", "Bonanza.nfo"};
        long[] sizes = {734003200L, 367001600L, 1536L};
        StringBuilder files = new StringBuilder();
        // Each file is a bencoded dictionary: an integer length and a path list of one
        // length-prefixed string. "Bonanza.nfo" becomes d6:lengthi1536e4:pathl11:Bonanza.nfoee.
        for (int i = 0; i < names.length; i++) {
            files.append("d6:lengthi").append(sizes[i]).append("e4:pathl").append(names[i].length())
                    .append(':').append(names[i]).append("ee");
        }
        File torrent = folder.newFile("Bonanza.S01.1959.480p.torrent");
        // Wraps the list in an info dictionary with the 21-character name, a piece length of 16384
        // and an empty pieces string. Keys appear in sorted order, as bencoding requires ("piece
        // length" sorts before "pieces").
        Files.write(torrent.toPath(), ("d4:infod5:filesl" + files + "e4:name21:Bonanza.S01.1959.480p"
                + "12:piece lengthi16384e6:pieces0:ee").getBytes(StandardCharsets.UTF_8));
        // Only the path is passed; the screen reads and parses the file itself.
        open = new Intent(app, SelectTorrentActivity.class).putExtra("file", torrent.getPath());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads a view's text from a freshly built row, so it reflects the adapter's current state.
     */
    static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * A favourite shows as a drawable to the left of the name. Index 0 of getCompoundDrawables is
     * that left drawable.
     */
    static boolean starred(ListView list, int position) {
        TextView name = list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1);
        return name.getCompoundDrawables()[0] != null;
    }

    @Test
    public void listsTheFilesAndMarksFavouritesByLongPress() {
        SelectTorrentActivity screen = Robolectric.buildActivity(SelectTorrentActivity.class, open).setup().get();
        ListView list = screen.findViewById(R.id.listTorrentFile);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Bonanza.S01E02.480p.mkv", row(list, 1, android.R.id.text1));
        // Sizes are shown in binary units to one decimal: 367001600 / 1048576 = 350.0 Mo and 1536
        // / 1024 = 1.5 Ko.
        assertEquals("350.0 Mo", row(list, 1, android.R.id.text2));
        assertEquals("1.5 Ko", row(list, 2, android.R.id.text2));

        PlaybackAnalytics favourites = new PlaybackAnalytics(app);
        // Calls the listener directly with a null view; position 1 is the second episode.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertTrue(starred(list, 1));
        assertFalse(starred(list, 0));
        // A separately created PlaybackAnalytics sees the mark, so it is stored rather than held
        // in the screen.
        assertTrue(favourites.isFavorite("Bonanza.S01E02.480p.mkv"));
        // Kept by name: the next opening shows it marked, and a second long press unmarks it.
        screen = Robolectric.buildActivity(SelectTorrentActivity.class, open).setup().get();
        list = screen.findViewById(R.id.listTorrentFile);
        assertTrue(starred(list, 1));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertFalse(starred(list, 1));
        assertFalse(favourites.isFavorite("Bonanza.S01E02.480p.mkv"));
    }

    @Test
    public void chosenLanguagesAreKeptForTheTorrent() {
        SelectTorrentActivity screen = Robolectric.buildActivity(SelectTorrentActivity.class, open).setup().get();
        // English is the subtitle default. Dialog item 1 gives "fre" for subtitles and item 3
        // gives "ger" for audio.
        assertEquals("eng", screen.subtitleButton.getText().toString());
        screen.subtitleButton.performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        screen.audioButton.performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        assertEquals("fre", screen.subtitleButton.getText().toString());

        // A new activity on the same file shows both choices, so they were stored for this
        // torrent.
        screen = Robolectric.buildActivity(SelectTorrentActivity.class, open).setup().get();
        assertEquals("fre", screen.subtitleButton.getText().toString());
        assertEquals("ger", screen.audioButton.getText().toString());
    }

    @Test
    public void episodeDetailsComeFromTmdbOnceAndPlayOpensPrepare() {
        SelectTorrentActivity screen = Robolectric.buildActivity(SelectTorrentActivity.class, open).setup().get();
        // Waits until loading ends and the title search has set a positive tmdbId. Episode lookups
        // need that id.
        Wait.until(() -> screen.loaderView.getVisibility() == View.INVISIBLE);
        // The show's TMDB id, as the title search of the header gives it.
        Wait.until(() -> screen.tmdbId > 0);
        ListView list = screen.findViewById(R.id.listTorrentFile);
        // Clicking the second file, S01E02, loads its episode data and shows the summary dialog.
        // The title is "Episode <n> : <name>", and the summary starts with the director line.
        list.performItemClick(null, 1, 1);
        Wait.until(() -> screen.summaryDialog.isShowing());
        TextView title = screen.summaryDialog.findViewById(R.id.title6);
        assertEquals("Episode 2 : Death on Sun Mountain", title.getText().toString());
        assertTrue(((TextView) screen.summaryDialog.findViewById(R.id.summary6)).getText().toString()
                .startsWith("Director : Christian Nyby\n\nThe Cartwrights"));
        screen.summaryDialog.dismiss();

        // With the server stopped, the same click still shows the same content at once, so the
        // first click's result was kept.
        server.stop();
        list.performItemClick(null, 1, 1);
        assertTrue(screen.summaryDialog.isShowing());
        assertEquals("Episode 2 : Death on Sun Mountain", title.getText().toString());

        // Play starts Prepare with "<show> - <episode title>" as the title, index 2 for list
        // position 1, and max 3, the torrent's file count.
        screen.summaryDialog.findViewById(R.id.button_play7).performClick();
        Intent prepare = shadowOf(screen).getNextStartedActivity();
        assertEquals(PrepareActivity.class.getName(), prepare.getComponent().getClassName());
        assertEquals("Bonanza - Episode 2 : Death on Sun Mountain", prepare.getStringExtra("title"));
        assertEquals(2, prepare.getIntExtra("index", 0));
        assertEquals(3, prepare.getIntExtra("max", 0));

        // A file that is no episode gets the show's overview as the header cuts it, on every opening.
        String overview = ((TextView) screen.findViewById(R.id.description3)).getText().toString();
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 2, 2);
        assertEquals(overview, ((TextView) screen.summaryDialog.findViewById(R.id.summary6)).getText().toString());
    }

    @Test
    public void anUnreadableTorrentFileShowsNoFiles() {
        Intent missing = new Intent(app, SelectTorrentActivity.class).putExtra("file", folder.getRoot() + "/missing.torrent");
        SelectTorrentActivity screen = Robolectric.buildActivity(SelectTorrentActivity.class, missing).setup().get();
        assertEquals(View.VISIBLE, screen.noFilesView.getVisibility());
        assertEquals(View.INVISIBLE, screen.loaderView.getVisibility());
    }

    @Test
    public void prepareButtonsPlayDownloadAndFetchSubtitles() {
        // The intent carries an empty uri. Until onLink supplies an address, play starts nothing.
        Intent intent = new Intent(app, PrepareActivity.class).putExtra("uri", "").putExtra("title", "Bonanza - Episode 2")
                .putExtra("name", "Bonanza.S01E02.480p.mkv").putExtra("index", 2).putExtra("max", 3);
        PrepareActivity prepare = Robolectric.buildActivity(PrepareActivity.class, intent).setup().get();
        String link = "http://127.0.0.1:9/Bonanza.S01E02.480p.mkv";
        ImageButton play = prepare.findViewById(R.id.btPlay0);
        play.performClick();
        assertNull(shadowOf(prepare).getNextStartedActivity());
        // onLink gives the screen its stream address. After it, play opens PlayerActivity with
        // that link, the title, and max passed on as maxIndex.
        prepare.onLink(link);

        play.performClick();
        Intent player = shadowOf(prepare).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(link, player.getStringExtra("uri"));
        assertEquals("Bonanza - Episode 2", player.getStringExtra("title"));
        assertEquals(3, player.getIntExtra("maxIndex", 0));

        // Download opens DariaActivity with the title and the same link as url.
        prepare.findViewById(R.id.btDownload0).performClick();
        Intent downloads = shadowOf(prepare).getNextStartedActivity();
        assertEquals(DariaActivity.class.getName(), downloads.getComponent().getClassName());
        assertEquals("Bonanza - Episode 2", downloads.getStringExtra("title"));
        assertEquals(link, downloads.getStringExtra("url"));

        // The subtitle button opens the subtitle screen with the video's file name. A result
        // carrying subtitlePath is shown in subtitlePath4, even with result code 0 here.
        prepare.findViewById(R.id.btSubtitle0).performClick();
        Intent subtitles = shadowOf(prepare).getNextStartedActivity();
        assertEquals(subtitlesActivity.class.getName(), subtitles.getComponent().getClassName());
        assertEquals("Bonanza.S01E02.480p.mkv", subtitles.getStringExtra("filename"));
        String srt = "/sdcard/Bonanza.S01E02.480p.srt";
        shadowOf(prepare).receiveResult(subtitles, 0, new Intent().putExtra("subtitlePath", srt));
        assertEquals(srt, ((TextView) prepare.findViewById(R.id.subtitlePath4)).getText().toString());

        // The player named in the settings gets the link (and the subtitle) by intent.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("player", "VLC").commit();
        play.performClick();
        // With the player preference set, play sends ACTION_VIEW to that player's package. The
        // intent carries the link as data, a MIME type, and the received subtitle path in the
        // subtitles_location extra.
        Intent vlc = shadowOf(prepare).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, vlc.getAction());
        assertEquals("org.videolan.vlc", vlc.getPackage());
        assertEquals(link, vlc.getDataString());
        assertEquals(srt, vlc.getStringExtra("subtitles_location"));
        assertNotNull(vlc.getType());
    }
}
