/*
 * Robolectric tests of the library screen over a folder of empty torrent files, with metadata
 * fetched from a local catalogue server started by StandIns.start. setUp points the torrentDir
 * preference at a folder under the app's files directory and clears the recorded searches, so
 * lookups can be counted from zero. Each test creates files and opens the screen, then switches
 * tabs, filters or uses the long-press menu. waitForGrid waits until the grid shows an expected
 * comma-separated title list, and results are checked both in the grid items and in
 * TorrentDatabase.
 */
package com.evvonia.torrentium;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.evvonia.torrentium.Utils.TorrentInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import standin.StandInServer;
import standin.TmdbRoutes;
import unnamed.TorrentDatabase;
import unnamed.TorrentiumUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The TV and movie tabs over a torrent folder, looked up on the TMDB stand-in; the filter
 * panel; the item menu.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Dotted names that carry a title, a year or an SxxEyy episode marker; the expectations read
     * this one as the title with year 2008.
     */
    static final String MOVIE = "Big.Buck.Bunny.2008.1080p.x264.mkv.torrent";
    /**
     * Two episodes of one show, which the TV tab folds into one item.
     */
    static final String EPISODE1 = "Caminandes.S01E01.720p.mkv.torrent", EPISODE2 = "Caminandes.S01E02.720p.mkv.torrent";
    static final String OTHER_MOVIE = "Elephants.Dream.2006.720p.mkv.torrent";

    Application app;
    StandInServer server;
    File folder;
    /**
     * Reads the same records that the screen writes, so tests can check what was stored.
     */
    TorrentDatabase database;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server = StandIns.start(app);
        // searches records each catalogue query made against the server.
        TmdbRoutes.searches.clear();
        folder = new File(app.getFilesDir(), "torrents");
        folder.mkdirs();
        // The screen reads this preference to find the folder it lists.
        TorrentiumUtils.setStringPreference("torrentDir", folder.getPath(), app);
        database = new TorrentDatabase(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The library over a folder of these names, its first tab (TV) looked up. */
    LibraryActivity open(String tvTitles, String... names) throws IOException {
        for (String name : names)
            assertTrue(new File(folder, name).createNewFile());
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // The expected string can include titles that no folder file gives; for example, the TV
        // tab still lists Merrie Melodies and Bonanza when the folder holds only movies.
        waitForGrid(library, tvTitles);
        return library;
    }

    static List<TorrentInfo> grid(LibraryActivity library) {
        // Items come straight from the adapter in display order, so checks see exactly what the
        // grid shows.
        ListAdapter adapter = library.posterGrid.getAdapter();
        List<TorrentInfo> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            items.add((TorrentInfo) adapter.getItem(i));
        return items;
    }

    static String titles(LibraryActivity library) {
        StringBuilder titles = new StringBuilder();
        for (TorrentInfo item : grid(library))
            titles.append(titles.length() > 0 ? ", " : "").append(item.title);
        return titles.toString();
    }

    /** Waits for the grid to show these titles, each one looked up (found or not). */
    static void waitForGrid(LibraryActivity library, String titles) {
        Wait.until(() -> {
            for (TorrentInfo item : grid(library))
                if (item.updated == 0 && item.urlPoster.isEmpty())
                    return false;
            // Order counts, because the joined titles must equal the expected string exactly.
            return titles(library).equals(titles);
        });
    }

    String poster(String name) {
        // Built from the server's base URL plus the slug and .png under the w342 images path.
        return server.url() + "/tmdb/images/w342/" + name + ".png";
    }

    void select(LibraryActivity library, int filter, String value) {
        // The filter argument is the spinner's position in the filters8 panel; the filter test
        // uses 2 for years and 3 for letters.
        Spinner spinner = (Spinner) ((LinearLayout) library.findViewById(R.id.filters8)).getChildAt(filter);
        // Selection is by displayed value; a value that is not in the spinner leaves the selection
        // unchanged.
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).equals(value))
                spinner.setSelection(i);
    }

    void chooseInItemMenu(LibraryActivity library, String title, int action) {
        List<TorrentInfo> items = grid(library);
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).title.equals(title))
                library.posterGrid.getOnItemLongClickListener().onItemLongClick(library.posterGrid, null, i, i);
        // The latest dialog is the one clicked, so with duplicate titles the menu belongs to the
        // last match.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // action is the menu entry index; the tests use 1 to erase the file and 2 to drop the
        // stored metadata.
        shadowOf(menu).clickOnItem(action);
    }

    @Test
    public void folderListsOnTheRightTabsWithTmdbData() throws IOException {
        LibraryActivity library = open("Caminandes, Merrie Melodies, Bonanza", MOVIE, EPISODE1, EPISODE2);
        TorrentInfo show = grid(library).get(0);
        // Both episodes fold into one show item that holds a single season entry.
        assertEquals(1, show.seasonGroupEpisode.size());
        assertEquals(poster("caminandes"), show.urlPoster);
        assertEquals("Animation, Comedy, Family", show.genre);
        TorrentInfo stored = database.getTorrentInfo(show.filename);
        // The stored record keeps the looked-up title, poster, genre, updated set to 1 and a note
        // of 7.3.
        assertEquals(Arrays.asList("Caminandes", poster("caminandes"), "Animation, Comedy, Family", 1, 7.3f),
                Arrays.asList(stored.title, stored.urlPoster, stored.genre, stored.updated, stored.note));

        // Tapping the show opens its episodes and shows the back button; the second episode's
        // record also gets the show's poster.
        library.posterGrid.performItemClick(null, 0, 0);
        waitForGrid(library, "Caminandes, Caminandes");
        assertEquals(new HashSet<>(Arrays.asList("1", "2")),
                new HashSet<>(Arrays.asList(grid(library).get(0).episode, grid(library).get(1).episode)));
        assertEquals(View.VISIBLE, library.findViewById(R.id.button_back8).getVisibility());
        assertEquals(poster("caminandes"), database.getTorrentInfo(EPISODE2).urlPoster);

        library.onBackPressed();
        // Back returns to the show list before the test switches to movies.
        waitForGrid(library, "Caminandes, Merrie Melodies, Bonanza");
        library.findViewById(R.id.button_movies8).performClick();
        waitForGrid(library, "Big Buck Bunny, Tears of steel, Sintel");
        TorrentInfo movie = grid(library).get(0);
        assertEquals(Arrays.asList(poster("big-buck-bunny"), "Animation, Comedy, Family", 2008),
                Arrays.asList(movie.urlPoster, movie.genre, movie.year));
        assertEquals(poster("big-buck-bunny"), database.getTorrentInfo(MOVIE).urlPoster);
        assertEquals(poster("tears-of-steel"), grid(library).get(1).urlPoster);
    }

    @Test
    public void aNameTheCatalogueLacksIsStoredAndNotSearchedAgain() throws IOException {
        String name = "Home.Video.2003.avi.torrent";
        LibraryActivity library = open("Merrie Melodies, Bonanza", name);
        library.findViewById(R.id.button_movies8).performClick();
        waitForGrid(library, "Home Video, Tears of steel, Sintel");
        TorrentInfo stored = database.getTorrentInfo(name);
        // A name with no match keeps its parsed title, an empty poster and updated set to 1, and
        // that stored record prevents a second search.
        assertEquals(Arrays.asList("Home Video", "", 1), Arrays.asList(stored.title, stored.urlPoster, stored.updated));
        assertEquals(1, Collections.frequency(TmdbRoutes.searches, "movie:Home Video"));

        library.findViewById(R.id.button_tv8).performClick();
        waitForGrid(library, "Merrie Melodies, Bonanza");
        library.findViewById(R.id.button_movies8).performClick();
        waitForGrid(library, "Home Video, Tears of steel, Sintel");
        // Sintel is searched again on the second visit to the movie tab, so two searches confirm
        // the tab reloaded while Home Video stays at one.
        Wait.until(() -> Collections.frequency(TmdbRoutes.searches, "movie:Sintel") == 2);
        assertEquals(1, Collections.frequency(TmdbRoutes.searches, "movie:Home Video"));
    }

    @Test
    public void filterPanelNarrowsTheGrid() throws IOException {
        LibraryActivity library = open("Merrie Melodies, Bonanza", MOVIE, OTHER_MOVIE);
        library.findViewById(R.id.button_movies8).performClick();
        waitForGrid(library, "Big Buck Bunny, Elephants Dream, Tears of steel, Sintel");

        library.findViewById(R.id.button_filter16).performClick();
        // The filter button shows the panel; the grid stays the same until a spinner changes.
        assertEquals(View.VISIBLE, library.findViewById(R.id.filters8).getVisibility());
        waitForGrid(library, "Big Buck Bunny, Elephants Dream, Tears of steel, Sintel");
        // Year 2006 leaves one movie, All years restores the full list, and the letter T leaves
        // only Tears of steel.
        select(library, 2, "2006");
        waitForGrid(library, "Elephants Dream");
        select(library, 2, "All years");
        waitForGrid(library, "Big Buck Bunny, Elephants Dream, Tears of steel, Sintel");
        select(library, 3, "T");
        waitForGrid(library, "Tears of steel");
    }

    @Test
    public void itemMenuErasesTheFileOrDeletesTheMetadata() throws IOException {
        LibraryActivity library = open("Merrie Melodies, Bonanza", MOVIE, OTHER_MOVIE);
        library.findViewById(R.id.button_movies8).performClick();
        waitForGrid(library, "Big Buck Bunny, Elephants Dream, Tears of steel, Sintel");

        TorrentInfo stale = database.getTorrentInfo(MOVIE);
        // The poster is spoiled in the database first, so a refreshed value can be told apart from
        // the old one.
        stale.urlPoster = "stale";
        database.updateTorrent(stale);
        chooseInItemMenu(library, "Big Buck Bunny", 2);
        // After entry 2, the record must come back carrying the catalogue poster again.
        Wait.until(() -> database.hasTorrent(MOVIE) && database.getTorrentInfo(MOVIE).urlPoster.equals(poster("big-buck-bunny")));

        waitForGrid(library, "Big Buck Bunny, Elephants Dream, Tears of steel, Sintel");
        // Entry 1 erases the torrent file and its record, and the item leaves the grid.
        chooseInItemMenu(library, "Elephants Dream", 1);
        waitForGrid(library, "Big Buck Bunny, Tears of steel, Sintel");
        assertFalse(new File(folder, OTHER_MOVIE).exists());
        assertFalse(database.hasTorrent(OTHER_MOVIE));
    }
}
