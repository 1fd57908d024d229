/*
 * Tests the subtitle screen against a local server started for each test. The screen gets a video
 * file name and a target path by intent, then runs an AsyncTask search in the favourite and
 * alternative languages stored in preferences. It lists the results, downloads the chosen one next
 * to the video and returns the outcome to its caller. Every test waits for the search task to
 * finish before reading the list. The last test checks SubtitleDownloader.parseQuery directly on
 * several episode-name forms.
 */
package com.evvonia.torrentium;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import unnamed.SubtitleDownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Subtitles of a file name from the OpenSubtitles stand-in, downloaded next to the video. */
@RunWith(RobolectricTestRunner.class)
public class SubtitlesTest {

    /**
     * Started before each test and stopped after it. Tests that stop it early to make a download
     * fail start a new one when they need another search.
     */
    private StandInServer server;
    private File folder;

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = StandIns.start(app);
        // French is the favourite and English the alternative, which is why French rows come first
        // below. commit() writes synchronously, so the activity reads both values when it is
        // built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("subtitleFavorite", "fre").putString("subtitleAlt", "eng").commit();
        // A fresh directory for each test keeps one test's .srt files out of another's folder.
        folder = Files.createTempDirectory("subtitles").toFile();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * srtFilePath points into the temp folder. The download lands there with the extension
     * changed, so Show.S01E02.720p.mkv gives Show.S01E02.720p.srt. The helper returns only after
     * the search task has FINISHED.
     */
    private subtitlesActivity search(String fileName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), subtitlesActivity.class)
                .putExtra("filename", fileName)
                .putExtra("srtFilePath", new File(folder, fileName).getPath());
        subtitlesActivity activity = Robolectric.buildActivity(subtitlesActivity.class, intent).setup().get();
        Wait.until(() -> activity.searchTask.getStatus() == AsyncTask.Status.FINISHED);
        return activity;
    }

    /** Each row as "file name / language". */
    private static List<String> rows(subtitlesActivity activity) {
        // Builds each row through the adapter itself, so the text is what the list would display.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < activity.listView.getAdapter().getCount(); i++) {
            View row = activity.listView.getAdapter().getView(i, null, activity.listView);
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + " / "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return rows;
    }

    @Test
    public void searchesBothLanguagesAndDownloadsTheChosenSrt() throws Exception {
        subtitlesActivity activity = search("Show.S01E02.720p.mkv");
        // The extension is dropped from the name the screen works with.
        assertEquals("Show.S01E02.720p", activity.fileName);
        // Three rows: the exact name in the favourite language, then in the alternative, then
        // another release of the same episode.
        assertEquals(List.of("Show.S01E02.720p.fre.srt / French", "Show.S01E02.720p.eng.srt / English",
                "Show.S01E02.WEB.eng.srt / English"), rows(activity));
        assertEquals(View.INVISIBLE, activity.noResultsView.getVisibility());

        // Row 0 is the French file. The download finishes the screen with result code 1, the
        // downloaded flag and the .srt path. Its contents must match the served file under
        // stubs/data byte for byte.
        shadowOf(activity.listView).performItemClick(0);
        Wait.until(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        File srt = new File(folder, "Show.S01E02.720p.srt");
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(result.getBooleanExtra("downloaded", false));
        assertEquals(srt.getPath(), result.getStringExtra("subtitlePath"));
        assertEquals(new String(Files.readAllBytes(new File("stubs/data/subtitles/Show.S01E02.720p.fre.srt").toPath())),
                new String(Files.readAllBytes(srt.toPath())));
    }

    @Test
    public void aFailedDownloadFinishesWithoutAPath() throws Exception {
        subtitlesActivity activity = search("Show.S01E02.720p.mkv");
        // Stopping the server after the list has loaded makes only the download fail. The screen
        // still finishes with code 1, but without subtitlePath, and writes no file.
        server.stop();
        shadowOf(activity.listView).performItemClick(1);
        Wait.until(activity::isFinishing);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().hasExtra("subtitlePath"));
        assertFalse(new File(folder, "Show.S01E02.720p.srt").exists());

        // A subtitle already at the path is no success for a failed download.
        Files.write(new File(folder, "Show.S01E02.720p.srt").toPath(), "earlier".getBytes());
        // A new server is needed for the second search. It is stopped again before the click, so
        // the download fails while an earlier file sits at the target path.
        server = StandIns.start(RuntimeEnvironment.getApplication());
        subtitlesActivity again = search("Show.S01E02.720p.mkv");
        server.stop();
        shadowOf(again.listView).performItemClick(1);
        Wait.until(again::isFinishing);
        assertFalse(shadowOf(again).getResultIntent().hasExtra("subtitlePath"));
    }

    @Test
    public void anUnknownNameShowsNoResults() {
        // A name the server has no results for leaves the adapter empty and makes the no-results
        // view visible.
        subtitlesActivity activity = search("Nothing.Like.It.S04E09.mkv");
        assertEquals(0, activity.listView.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.noResultsView.getVisibility());
    }

    @Test
    public void theMenuSearchFieldRunsANewSearch() {
        subtitlesActivity activity = search("Nothing.Like.It.S04E09.mkv");
        // The search field is an action view in the toolbar menu. It is expanded first, and
        // submitting with true starts a new search task that is waited on like the first.
        Toolbar toolbar = activity.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar);
        android.view.MenuItem item = toolbar.getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("Other Show s02e01", true);
        Wait.until(() -> activity.searchTask.getStatus() == AsyncTask.Status.FINISHED);
        // A spaced, lower-case query such as "Other Show s02e01" finds the dotted result name.
        assertEquals(List.of("Other.Show.S02E01.eng.srt / English"), rows(activity));
        assertEquals(View.INVISIBLE, activity.noResultsView.getVisibility());
    }

    @Test
    public void parseQueryReadsTheNameForms() {
        SubtitleDownloader downloader = new SubtitleDownloader("fre", "eng", "", false);
        // Each row gives the input, expected title, season, episode and validity. "Lost.S02E05"
        // keeps the lower-cased title with its trailing dot, as "lost.", plus season 2 and episode
        // 5. "lost s2e5" is valid but keeps the whole input as its title. A season without an
        // episode, or a bare year, is invalid, with an empty title and -1 for each missing number.
        String[][] forms = {
                // name, title, season, episode, valid
                {"Lost Season 2 Episode 5", "lost ", "2", "5", "true"},
                {"lost saison 3 episode 12", "lost ", "3", "12", "true"},
                {"Lost.S02E05", "lost.", "2", "5", "true"},
                {"lost s2e5", "lost s2e5", "2", "5", "true"},
                {"lost season 2", "", "2", "-1", "false"},
                {"Sintel 2010", "", "-1", "-1", "false"},
        };
        for (String[] form : forms) {
            SubtitleDownloader.ParsedQuery parsed = downloader.parseQuery(form[0]);
            // The input is the assertion message, so a failure names the form that broke.
            assertEquals(form[0], form[1], parsed.title);
            assertEquals(form[0], Integer.parseInt(form[2]), parsed.season);
            assertEquals(form[0], Integer.parseInt(form[3]), parsed.episode);
            assertEquals(form[0], Boolean.parseBoolean(form[4]), parsed.valid);
        }
    }
}
