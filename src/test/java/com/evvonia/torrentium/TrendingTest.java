/*
 * Tests the trending tab of LibraryActivity and the TrendingActivity detail against the local
 * server. The first test loads the library, switches to trending, narrows the poster grid with
 * three spinners and opens a title's detail. The second adds provider links through a dialog and
 * checks its validation toasts, the title substitution and the icon. It then checks that tapping
 * opens a link and a long press deletes it from linkDb. Loading is asynchronous, so grid contents
 * and texts are polled with Wait.until.
 */
package com.evvonia.torrentium;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvonia.torrentium.Utils.TorrentInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;
import unnamed.TorrentiumUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trending tab and its filters, the trending detail and its provider links. */
@RunWith(RobolectricTestRunner.class)
public class TrendingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void start() throws IOException {
        server = StandIns.start(app);
        // Stored before any activity is built, so each activity reads false at creation.
        TorrentiumUtils.setBooleanPreference("show_app_deprecated", false, app);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Reads grid items in display order; each item is a TorrentInfo.
     */
    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++)
            titles.add(((TorrentInfo) grid.getItemAtPosition(i)).title);
        return titles;
    }

    private static void waitForTitles(GridView grid, String... expected) {
        // Keeps waiting until the grid holds exactly these titles in this order; a partial or
        // reordered list does not match.
        Wait.until(() -> titles(grid).equals(Arrays.asList(expected)));
    }

    private static boolean toasted(String message) {
        // Toasts use a custom layout, so the text is matched against its toastMessage view.
        return ShadowToast.showedCustomToast(message, R.id.toastMessage);
    }

    @Test
    public void trendingTabFiltersWeeklyTitlesAndOpensTheirDetail() {
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // The TV tab shows the two demo shows; their TMDB lookups end before the tab changes.
        Wait.until(() -> library.torrents.size() == 2 && library.updateIndex >= 2);
        library.findViewById(R.id.button_trending8).performClick();
        GridView grid = library.findViewById(R.id.posterGrid0);
        // A title without a release date is listed with the others.
        waitForTitles(grid, "Sintel", "Pioneer One", "Star Wreck Chronicles", "Caminandes", "Spring");
        // The first title's year comes from its release data.
        assertEquals(2010, ((TorrentInfo) grid.getItemAtPosition(0)).year);

        // The first three children of filters8 are the type, network and genre spinners. Each
        // selection narrows the previous result, from 5 titles to 3, then 2, then 1.
        LinearLayout filters = library.findViewById(R.id.filters8);
        ((Spinner) filters.getChildAt(0)).setSelection(2);   // TV shows
        waitForTitles(grid, "Pioneer One", "Star Wreck Chronicles", "Caminandes");
        ((Spinner) filters.getChildAt(1)).setSelection(1);   // Netflix
        waitForTitles(grid, "Pioneer One", "Caminandes");
        ((Spinner) filters.getChildAt(2)).setSelection(7);   // Drama
        waitForTitles(grid, "Pioneer One");

        // Clears earlier start intents, so the next one read comes from the grid click.
        shadowOf(library).clearNextStartedActivities();
        grid.performItemClick(null, 0, 0);
        Intent detail = shadowOf(library).getNextStartedActivity();
        assertEquals(TrendingActivity.class.getName(), detail.getComponent().getClassName());
        // Built from the intent the grid started, so the detail gets the id the grid passed.
        TrendingActivity trending = Robolectric.buildActivity(TrendingActivity.class, detail).setup().get();
        Wait.until(() -> trending.title.getText().toString().equals("Pioneer One"));
        // Episode and season counts come from the detail data. The description joins genres,
        // creators and an overview cut with an ellipsis, and the tags are the star rating and the
        // language codes.
        assertEquals(6, trending.torrentInfo.numberEpisodes);
        assertEquals(1, trending.torrentInfo.numberSeasons);
        assertEquals("Drama, Sci-Fi & Fantasy\n\nJosh Bernhard, Bracey Smith\n"
                        + "An object in the sky spreads radiation over North America.\u2026",
                trending.description.getText().toString());
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < trending.tagsLayout.getChildCount(); i++)
            tags.add(((TextView) trending.tagsLayout.getChildAt(i)).getText().toString());
        assertEquals(Arrays.asList("\u2605 6.8", "EN,RU"), tags);
    }

    @Test
    public void providerLinksAreCheckedListedOpenedAndDeleted() {
        // Opened directly by id as a film, without the grid.
        Intent intent = new Intent(app, TrendingActivity.class).putExtra("id", 45745).putExtra("isTvShow", false);
        TrendingActivity trending = Robolectric.buildActivity(TrendingActivity.class, intent).setup().get();
        Wait.until(() -> trending.title.getText().toString().equals("Sintel"));
        trending.addLinkButton.performClick();
        TextView name = trending.addLinkDialog.findViewById(R.id.providerName);
        TextView url = trending.addLinkDialog.findViewById(R.id.providerURL);
        View add = trending.addLinkDialog.findViewById(R.id.button_add12);
        ListView links = trending.listLinks;

        // With no name, adding reports provider_name_empty. With a name but a text that is not a
        // URL, it reports provider_url_wrong. In both cases the dialog stays open and no link is
        // added.
        url.setText("https://www.youtube.com/results?search_query=%s");
        add.performClick();
        assertTrue(toasted(trending.getString(R.string.provider_name_empty)));
        name.setText("YouTube");
        url.setText("youtube results %s");
        add.performClick();
        assertTrue(toasted(trending.getString(R.string.provider_url_wrong)));
        assertTrue(trending.addLinkDialog.isShowing());
        assertEquals(0, links.getAdapter().getCount());

        // A valid URL containing %s closes the dialog and adds one row. In that row %s is replaced
        // by the title Sintel, and the icon is the logo drawable matching the provider.
        url.setText("https://www.youtube.com/results?search_query=%s");
        add.performClick();
        assertTrue(!trending.addLinkDialog.isShowing());
        assertEquals(1, links.getAdapter().getCount());
        View row = links.getAdapter().getView(0, null, links);
        assertEquals("YouTube", ((TextView) row.findViewById(R.id.title13)).getText().toString());
        assertEquals("https://www.youtube.com/results?search_query=Sintel",
                ((TextView) row.findViewById(R.id.url13)).getText().toString());
        assertEquals(R.drawable.logo_youtube,
                shadowOf(((ImageView) row.findViewById(R.id.icon13)).getDrawable()).getCreatedFromResId());

        // Tapping the row opens the filled-in URL with ACTION_VIEW.
        links.performItemClick(row, 0, 0);
        Intent opened = shadowOf(trending).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.youtube.com/results?search_query=Sintel", opened.getDataString());

        // A long press removes the row from the list and from linkDb, whose links for Sintel are
        // then empty.
        links.getOnItemLongClickListener().onItemLongClick(links, row, 0, 0);
        assertEquals(0, links.getAdapter().getCount());
        assertEquals(0, trending.linkDb.getLinks("Sintel").length);
    }
}
