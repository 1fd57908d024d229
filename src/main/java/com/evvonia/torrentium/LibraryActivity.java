/*
 * Shows a poster grid for a torrent library with four tabs, all held in one shared torrents list
 * that the adapter displays: TV and movie items from torrent files scanned in a local directory,
 * trending titles from TmdbClient, and items from a remote list fetched by URL. Local and remote
 * lists go through filterTorrentList, which reads filter choices from preferences. They are then
 * enriched one item at a time: the stored database entry is reused, or a TmdbClient search runs
 * and its callback moves on to the next index. setResultState switches the loader and no-result
 * views around each load. selectTab, setupFilters and setFilterMode keep tab, filter-panel and
 * back-button state consistent, and depend on currentTab being set first.
 */
package com.evvonia.torrentium;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvonia.torrentium.Fragments.MainMenuFragment;
import com.evvonia.torrentium.Fragments.RemoteMenuFragment;
import com.evvonia.torrentium.Utils.Tags;
import com.evvonia.torrentium.Utils.TorrentInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppExitHelper;
import unnamed.BaseActivity;
import unnamed.DialogBuilder;
import unnamed.DialogHelper;
import unnamed.EventTracker;
import unnamed.FilterHelper;
import unnamed.LocalLoadCallback;
import androidx.core.content.PermissionChecker;
import androidx.core.app.ActivityCompat;
import unnamed.RemoteLoadCallback;
import unnamed.TmdbClient;
import unnamed.TorrentAdapter;
import unnamed.TorrentDatabase;
import unnamed.TorrentListFetcher;
import unnamed.TorrentListManager;
import unnamed.TorrentParser;
import unnamed.TorrentiumUtils;
import unnamed.TutorialHelper;

public class LibraryActivity extends BaseActivity implements MainMenuFragment.MenuCallback, RemoteMenuFragment.RemoteMenuListener
{

    /**
     * Views & constants
     */
    GridView posterGrid;
    /**
     * Built over the initial torrents list; loaders later replace torrents with a new list and
     * pass it on through updateItems, so both references must be updated together.
     */
    TorrentAdapter adapter;
    /**
     * Loader and no-result panels toggled by setResultState; rootView is the content root that
     * setResultState scans for views to enable or disable.
     */
    View localLoadingView, remoteLoadingView, noResultsView, localNoResultsView, rootView, remoteMenuPanel;
    private Button tvTabButton, moviesTabButton, backButton, remoteTabButton, trendingTabButton;
    private EventTracker eventTracker;
    LinearLayout tagsLayout, filtersLayout;
    /**
     * Set after a remote torrent download so that the next TV or movie tab selection forces a full
     * rescan; selectTab passes it as the force flag and then clears it.
     */
    boolean filterPending;
    boolean created = false;
    /**
     * Holds the Thread built by startLookupThread so that a later load can try to stop it.
     */
    private Thread lookupThread;
    private ImageButton filterButton;
    public TutorialHelper tutorialHelper;

    /**
     * Tab codes and tab indexes share values (TV 0, movie 1, trending 2, remote 3), so comparing
     * currentTab against either name gives the same result.
     */
    public final int tabTvCode = 0,
            tabMovieCode = 1, tabTrendingCode = 2, defaultTabCode = 1;
    /**
     * currentTab holds the shown tab and is read by almost every handler. updateIndex is the
     * cursor of the metadata lookup chain and is reset to -1 before each chain.
     */
    public int currentTab = 0, updateIndex;
    /**
     * maxTabIndex bounds swipe navigation to indexes 0 through 3.
     */
    public final int tvTabIndex = 0, movieTabIndex = 1,
            trendingTabIndex = 2, remoteTabIndex = 3,
            rowLimit = 5, maxTabIndex = 3, tutorialTabIndex = 3;

    private TmdbClient tmdbClient;
    /**
     * Filter-button state remembered while a season group is expanded, so that collapsing restores
     * it.
     */
    private boolean filterWasActive = false;
    /**
     * True for three seconds after the first back press; a second press in that window exits.
     */
    private boolean exitPending = false;

    TorrentParser torrentParser;
    /**
     * The list currently displayed, shared by click handlers, the lookup chain and markRead;
     * positions from grid events index into it.
     */
    ArrayList<TorrentInfo> torrents;
    public String torrentDir;
    TorrentDatabase torrentDatabase;
    /**
     * True while the grid shows one group header followed by its episodes; back handling collapses
     * it instead of exiting.
     */
    boolean seasonExpanded;
    /**
     * Position of the expanded group in the list it came from; -1 means none.
     */
    int expandedPosition;
    public TorrentListManager localLoader;
    public TorrentListFetcher remoteLoader;
    Tags tagsHelper;
    private FilterHelper filterHelper;

    /**
     * permissionRequestCode is 1, the same code used when opening SelectTorrentActivity, so
     * returns from that screen also enter the permission branch in onActivityResult.
     */
    private int permissionRequestCode = 1, secondaryRequestCode = 2;

    @Override public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Request code 1 matches both the first check and permissionRequestCode, so a return from
        // SelectTorrentActivity refreshes the grid and then either shows the tutorial or forces a
        // rescan.
        super.onActivityResult(requestCode, resultCode, intent);
        // Refresh after returning from the torrent screen:
        if (requestCode == 1 )
        {
            adapter.notifyDataSetChanged();
        }
        if (requestCode == permissionRequestCode)
        {
            // When the tutorial was already shown, force a rescan with a new TorrentListManager so
            // that newly reachable files appear.
            if (!TutorialHelper.isTutorialShown())
                tutorialHelper.show();
            else
                loadLocalTorrents(true); // Already showed before?
        }

        // Code 100 also forces a full rescan of torrentDir.
        if (requestCode == 100)
            loadLocalTorrents(true);
    }
    /**
     * Exit app when the user press back twice
     */
    @Override public void onBackPressed()
    {
        // An expanded group is collapsed rather than exiting: tabs and filters are restored first,
        // then the list is reloaded without forcing a rescan.
        if(seasonExpanded)
        {
            seasonExpanded = false;
            setFilterMode(false);
            loadLocalTorrents(false);
        }
        else
        {
            // Double back to exit:
            if (!exitPending)
            {
                TorrentiumUtils.showCustomToast(this, getString(R.string.back_exit));
                exitPending = true;
            }
            else
                exitApp();

            // A timer starts on every non-collapsing press. For example, a press at 0 s sets
            // exitPending, and a second press at 2 s exits; with no second press, onFinish clears
            // the flag at 3 s and a later press only shows the toast again.
            new CountDownTimer(3000, 1000)
            {
                public void onTick(long millisUntilFinished) {}
                public void onFinish() {
                    exitPending = false;
                }
            }.start();
        }
    }

    /**
     * Set up views, data sources and listeners
     */
    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);

        // Initialize our tutorial video dialog:
        tutorialHelper = new TutorialHelper(this,
                "https://www.youtube.com/watch?v=Bpu2DikZqBc",
                "https://www.youtube.com/watch?v=Bpu2DikZqBc&t=20",
                "https://www.youtube.com/watch?v=opNxlmZkSMU");

        // Set accent colors:
        tutorialHelper.setAccentColor(R.color.colorAccent).setTextColor(R.color.text1);

        // bindViews below calls updateTabSelection and setupFilters, which read currentTab, so it
        // must be set before them.
        currentTab = 0;
        posterGrid =  findViewById(R.id.posterGrid0);
        localLoadingView = findViewById(R.id.loader11);
        remoteLoadingView = findViewById(R.id.loaderFeed11);
        // The remote loader starts visible; the first setResultState call hides it along with the
        // other loaders.
        remoteLoadingView.setVisibility(View.VISIBLE);
        tagsLayout = findViewById(R.id.tags8);
        filtersLayout = findViewById(R.id.filters8);
        noResultsView = findViewById(R.id.viewNoResults16);
        localNoResultsView = findViewById(R.id.noResultLibrary);
        localNoResultsView.setVisibility(View.INVISIBLE);
        // Column count comes from the grid_size resource; configureGridColumns switches to
        // grid_size_remote for the remote tab.
        posterGrid.setNumColumns(getResources().getInteger(R.integer.grid_size));
        remoteMenuPanel = findViewById(R.id.remoteMenuPanel);
        remoteMenuPanel.setVisibility(View.GONE);
        // The activity's content root, passed to ViewUtils in setResultState to toggle clickable
        // views during loads.
        rootView = findViewById(android.R.id.content);
        // Click to close no result dialog:
        findViewById(R.id.btCloseNoResult).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                localNoResultsView.setVisibility(View.INVISIBLE);
            }
        });

        // Init buttons:
        bindViews();

        // Initialize our tag helper:
        tagsHelper = new Tags(this);

        // Initialize our data source:
        torrentParser = new TorrentParser();
        // Also supplies imageBaseUrl and genre names to the lookup and trending callbacks.
        tmdbClient = new TmdbClient(this);
        // Torrent info SqlDb
        torrentDatabase = new TorrentDatabase(this);

        // Torrent list:
        torrents = new ArrayList<>();

        // Get torrent directory to scan
        torrentDir = TorrentiumUtils.getStringPreference(
                "torrentDir",Environment.getExternalStorageDirectory().
                        getAbsolutePath(), this);
        // The library no-result panel shows the scanned directory path.
        final TextView noResultText = findViewById(R.id.noResultLibraryText);
        noResultText.setText(torrentDir);

        seasonExpanded = false;
        created = false;
        expandedPosition = -1;
        // Scans torrentDir; loadLocalTorrents replaces it when a forced rescan is requested.
        localLoader = new TorrentListManager(this, torrentDir);
        remoteLoader = new TorrentListFetcher(this);
        filterPending = false;

        eventTracker = new EventTracker(LibraryActivity.this);
        // List of torrent displayed in a grid:
        adapter = new TorrentAdapter(this, torrents);
        // The adapter must exist before any setResultState call, because that method notifies the
        // adapter first.
        posterGrid.setAdapter(adapter);
        posterGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try
                {
                    // Fired when selection moves, for example by key navigation. The exception
                    // catch covers a stale position after the list was replaced.
                    tagsHelper.setTags(torrents.get(position),tagsLayout, true);

                } catch(Exception e) {e.printStackTrace();}
            }
            @Override public void onNothingSelected(AdapterView<?> parent) { tagsHelper.Clear(tagsLayout); }
        });
        // Click on an item:
        posterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
            {
                // TV items open only when they have a file path; a movie tab item opens without
                // that check. Grouped items expand instead of opening.
                if(currentTab == movieTabIndex ||
                        (currentTab == tabTvCode && !torrents.get(position).path.isEmpty()))
                {
                    // Is a show with episodes?
                    if (torrents.get(position).seasonGroupEpisode.size() > 0)
                    {
                        expandSeason(position);

                    }
                    else openTorrentFile(position);
                }
                // Trending entries open their detail screen only when they carry a title.
                if (currentTab == trendingTabIndex
                        && !torrents.get(position).title.isEmpty())
                {
                    openTrendingDetail(position);
                }
                if(currentTab == remoteTabIndex)
                    handleRemoteItem(position);
            }
        });
        posterGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Long press only offers actions on local tabs; returning true consumes the event
                // so the click listener does not also fire.
                if((currentTab == movieTabIndex || currentTab == tabTvCode))
                    showItemMenu(position);
                return true;
            }
        });
        posterGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event)
            {
                // Swipes change tabs only while the back button is hidden, which keeps navigation
                // inside an expanded group.
                if(backButton.getVisibility() != View.VISIBLE)
                {
                    String swipe = TorrentiumUtils.getSwipeDirection(event);
                    // A right swipe moves to the previous tab and a left swipe to the next,
                    // bounded by 0 and maxTabIndex; for example, a left swipe on tab 3 does
                    // nothing.
                    if (swipe.equals("right") && currentTab > 0)
                    {
                        currentTab--;
                        selectTab(currentTab);
                    }
                    if (swipe.equals("left") && currentTab < maxTabIndex)
                    {
                        currentTab++;
                        selectTab(currentTab);
                    }
                }
                // Returning false lets the grid still handle scrolling and clicks for the same
                // touch.
                return false;
            }
        });
        // Restore last position:
        if(expandedPosition != -1)
        {
            posterGrid.setSelection(expandedPosition);
            expandedPosition = -1;
        }
        // Store state:
        created = true;
        // Asks for storage access and shows the tutorial on first run before the initial load
        // starts.
        checkStoragePermission();

        // Deprecation notice dialog:
        final DialogBuilder dialogBuilder = new DialogBuilder(this);
        // Three buttons map to positions 0, 1 and 2 in onDeprecatedDialogItemClick; only position
        // 2 turns the dialog off for later launches.
        dialogBuilder.create()
                .setTitle("")
                .setMessage("")
                .setLayout(R.layout.app_deprecated)
                .setCancelable(true)
                .setBackgroundColor(R.color.backgroundDark)
                .setDialogColor(R.color.backgroundDialog)
                .setButtons(new String[]{getString(R.string.get_unreal),
                        getString(R.string.maybe_later),
                        getString(R.string.dont_show_again)})
                .setOnItemClickListener(
                        (parent, view, position, id) ->
                                LibraryActivity.this.onDeprecatedDialogItemClick(
                                        dialogBuilder, parent, view, position, id))
                .build();
        // Show popup for an update:
        if(TorrentiumUtils.getBooleanPreference("show_app_deprecated", true, this))
            dialogBuilder.show();

        // Load the list of the current tab:
        if (currentTab == tabMovieCode || currentTab == tabTvCode)
            loadLocalTorrents(false);
        // currentTab was set to 0 above, so in this method only the local load branch runs.
        if (currentTab == trendingTabIndex)
            refreshTrending();
        // Initialize ads:
        BilladsActivity.initAds(this);

    }

    @Override public void onResume()
    {
        super.onResume();
        // Assumes the layout's fragment container holds a MainMenuFragment; a different fragment
        // type would fail the cast.
        MainMenuFragment fragment = (MainMenuFragment)
                getFragmentManager().findFragmentById(R.id.fragment);
        fragment.showDownloadPin();
    }

    /**
     * Replaces the grid contents with the group header followed by its episodes, hides the tabs,
     * and starts a metadata lookup for the new list.
     */
    private void expandSeason(final int position)
    {
        // Episodes grouped under this item:
        ArrayList<TorrentInfo> episodes = torrents.get(position).seasonGroupEpisode;
        TorrentInfo torrentInfo = torrents.get(position);
        // The header's episode list is replaced with an empty one, so clicking the header again
        // while expanded opens its file instead of expanding again.
        torrentInfo.seasonGroupEpisode = new ArrayList<>();
        if(episodes.size() > 0)
        {
            setFilterMode(true);
            // markRead must run before torrents.clear(), because it indexes the current list by
            // position.
            markRead(position);
            // Sort files by title / episode) :
            Collections.sort(episodes, new Comparator<TorrentInfo>() {
                // String.compareTo is case-sensitive and character by character; for example "E10"
                // sorts before "E2", while zero-padded "E02" sorts before "E10".
                public int compare(TorrentInfo o1, TorrentInfo o2) {
                    return o1.title.compareTo(o2.title);
                }
            });
            torrents.clear();
            torrents.add(torrentInfo);
            torrents.addAll(episodes);
            seasonExpanded = true;
            adapter.notifyDataSetChanged();
            posterGrid.setSelection(0);
            // Kept so that the selection can return to the group after collapsing.
            expandedPosition = position;
            startLookupThread(true);

        }
    }

    /**
     * Ages every other item's read counter and bumps the chosen one. For example, counters 3, 0, 1
     * with position 0 become 2, 0, 0, and then the chosen item goes from 2 to 4. Only the chosen
     * item is written to the database.
     */
    private void markRead(int position)
    {
        TorrentInfo torrentInfo = torrents.get(position);
        for (int index=0; index < torrents.size(); index++)
        {
            TorrentInfo torrentItem = torrents.get(index);
            if(torrentItem.read > 0) torrentItem.read--;
            torrents.set(index, torrentItem);
        }
        torrentInfo.read += 2;
        torrents.set(position, torrentInfo);
        torrentDatabase.updateTorrent(torrentInfo);
    }

    /**
     * Starts a new lookup chain from index 0. Because run() is called directly, the Runnable
     * executes on the calling thread, and the first search request is issued before this method
     * returns.
     */
    private void startLookupThread(boolean refreshInterface)
    {
        // Must be -1 because updateNextTorrent compares and then increments, so the first item
        // handled is index 0.
        updateIndex = -1;
        stopLookupThread();
        lookupThread = new Thread(new Runnable() {
            @Override
            public void run() {
                updateNextTorrent(refreshInterface);
            }});
        lookupThread.run();
    }

    /**
     * Any exception here is ignored, including the null field before the first lookup has ever
     * started.
     */
    private void stopLookupThread()
    {
        try
        {
            lookupThread.stop();
        }
        catch (Exception ignored) {}
    }

    /**
     * Handles one item per call: a stored entry marked updated is applied and the method recurses
     * at once; otherwise one TmdbClient search is issued, and its callback calls this method
     * again. Only one request is therefore pending at a time.
     */
    private void updateNextTorrent(final boolean refreshInterface)
    {
        // Post-increment trace for three items: -1 < 2 handles 0, 0 < 2 handles 1, 1 < 2 handles
        // 2, and 2 < 2 is false, so the chain stops. An empty list compares -1 < -1 and does
        // nothing.
        if(updateIndex++ < torrents.size() - 1)
        {
            // Get already stored data from the database:
            if (localLoader.isKnown(torrents.get(updateIndex).filename))
            {
                TorrentInfo torrentInfo = torrentDatabase
                        .getTorrentInfo(torrents.get(updateIndex).filename);
                // A stored entry marked updated (found, or stored as "no result") is reused.
                // Otherwise the item is searched on TMDB again.
                if (torrentInfo.updated == 1)
                {
                    // Restore stored info:
                    torrentInfo.Join(torrents.get(updateIndex));
                    // The stored record, combined with the list item through Join, replaces the
                    // item at the same position so the grid shows the saved poster and details.
                    torrents.set(updateIndex, torrentInfo);
                    if (refreshInterface)
                        adapter.notifyDataSetChanged();
                    // Skip to the next torrent in the listview
                    updateNextTorrent(refreshInterface);
                    return;
                }
            }

            // TV titles are searched by title only; movies also pass the year to narrow the match.
            if (torrents.get(updateIndex).isTVShow())
                tmdbClient.searchTvShow(torrents.get(updateIndex).title, tmdbCallback);
            else tmdbClient.searchMovie(torrents.get(updateIndex).title, torrents.get(updateIndex).year, tmdbCallback);
        }
    }

    /**
     * Assigned by startTmdbLookup before any search is issued; updateNextTorrent passes it to
     * every request, so it must be set before a chain starts.
     */
    TmdbClient.TmdbCallback tmdbCallback;

    /**
     * Builds a new callback that captures refreshInterface, then starts the chain; each local or
     * remote load calls this after the list is shown.
     */
    private void startTmdbLookup(final boolean refreshInterface)
    {
        // Listen to the server data:
        tmdbCallback = new TmdbClient.TmdbCallback() {
            @Override public void onError(String err)
            {
                TorrentiumUtils.printDisabledLogBanner("TMDB error" + err);
                // Only the "no result" error records the item and continues. Any other error ends
                // the lookup chain for this list, including a JSON failure passed on from
                // onSuccess.
                if(updateIndex < torrents.size() && err.equals("no result"))
                {
                    // Store to not search this item next time:
                    TorrentInfo torrentInfo = new TorrentInfo();
                    // An entry with updated = 1 and no search data is saved, so the cached branch
                    // of updateNextTorrent skips this file on later loads.
                    torrentInfo.updated = 1;
                    torrentInfo.Join(torrents.get(updateIndex));
                    torrents.set(updateIndex, torrentInfo);
                    torrentDatabase.updateTorrent(torrentInfo);
                    updateNextTorrent(refreshInterface);
                }
            }
            @Override public void onSuccess(JSONObject result)
            {
                TorrentiumUtils.printDisabledLogBanner("RES");
                try
                {
                    JSONArray res = result.getJSONArray("results");
                    // Only the first search result is used.
                    if(res.length() > 0)
                    {
                        JSONObject resultItem = res.getJSONObject(0);
                        TorrentInfo torrentInfo = new TorrentInfo();
                        // Poster URL is the image base plus the "w342" size segment and
                        // poster_path; a missing poster_path throws, and the catch below ends the
                        // chain.
                        torrentInfo.urlPoster = tmdbClient.imageBaseUrl + "w342" + resultItem.getString("poster_path");
                        torrentInfo.title = getString(R.string.unknown);
                        // Title falls back to the unknown label. original_name is checked first
                        // and original_title overrides it when both are present.
                        if(resultItem.has("original_name"))
                            torrentInfo.title = resultItem.getString("original_name");
                        if(resultItem.has("original_title"))
                            torrentInfo.title = resultItem.getString("original_title");
                        if(resultItem.has("vote_average"))
                            torrentInfo.note = Float.parseFloat(resultItem.getString("vote_average"));
                        if(resultItem.has("genre_ids"))
                        {
                            JSONArray genresId = resultItem.getJSONArray("genre_ids");
                            if(genresId.length() > 0)
                            {
                                StringBuilder builder = new StringBuilder();
                                // Genre ids are mapped to names and joined with ", "; for example,
                                // three ids give "A, B, C", with a separator after every id except
                                // the last.
                                for (int index = 0; index < genresId.length(); index++)
                                {
                                    int id = (int)genresId.get(index);
                                    builder.append(tmdbClient.getGenreName(id));
                                    if(index < genresId.length() - 1) builder.append(", ");
                                }
                                torrentInfo.genre = builder.toString();
                            }
                        }
                        torrentInfo.Join(torrents.get(updateIndex));
                        torrents.set(updateIndex, torrentInfo);
                        // The grid refreshes here even when refreshInterface is false.
                        adapter.notifyDataSetChanged();
                        torrentDatabase.updateTorrent(torrentInfo);
                        // Saving the record before moving on lets the cached branch reuse it on
                        // the next load.
                        updateNextTorrent(refreshInterface);
                    }
                    else onError("no result");
                }
                catch (Exception e) { onError(e.getMessage()); }

            }
        };
        startLookupThread(refreshInterface);
    }

    // Shows actions for a library item:
    private void showItemMenu(int position)
    {
        // The position is captured when the menu opens and is used when the choice arrives.
        final int itemPosition = position;
        final TorrentInfo item = torrents.get(itemPosition);
        if(item.seasonGroupEpisode.size() == 0)
        {
            // Show dialog to let the user select what to do with it:
            final DialogHelper dialogHelper = new DialogHelper(this,
                    getString(R.string.action), true);
            dialogHelper.showItems(new String[]{
                            getString(R.string.open),
                            getString(R.string.erase_file),
                            getString(R.string.delete_meta)},
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if(which == 0) openTorrentFile(itemPosition);
                            else
                            {
                                if(which == 1)
                                {
                                    try
                                    {
                                        File fileToDelete = new File(item.path);
                                        TorrentiumUtils.printDisabledLogBanner("DELETE " + item.path);
                                        // List and database entries are removed only when the file
                                        // was actually deleted; the forced reload below rebuilds
                                        // the list either way.
                                        if(fileToDelete.delete())
                                        {
                                            torrents.remove(itemPosition);
                                            torrentDatabase.removeTorrent(item.filename);
                                        }
                                    }
                                    catch (Exception e) { e.printStackTrace(); }
                                }
                                if(which == 2)
                                {
                                    // Removing the stored entry means the next lookup searches
                                    // this file again.
                                    torrentDatabase.removeTorrent(item.filename);
                                }
                                loadLocalTorrents(true);
                            }
                        }
                    });
            dialogHelper.show();
        }
    }

    /**
     * Passes the file path to SelectTorrentActivity with request code 1, so the grid refreshes on
     * return; markRead runs first so the counter is saved before leaving.
     */
    private void openTorrentFile(int itemPosition)
    {
        TorrentInfo item = torrents.get(itemPosition);
        Intent intent = new Intent(getApplicationContext(), SelectTorrentActivity.class);
        intent.putExtra("file", item.path);
        markRead(itemPosition);
        startActivityForResult(intent, 1);
    }

    /**
     * Has no effect on the trending tab. The flag is persisted before any reload, because
     * filterTorrentList reads torrent_filter_active from preferences rather than from the button.
     */
    private void setFilterActive(boolean showFilters, boolean refresh)
    {
        if(!(currentTab == movieTabIndex || currentTab == tvTabIndex || currentTab == remoteTabIndex))
            return;
        filterButton.setSelected(showFilters);
        TorrentiumUtils.setBooleanPreference("torrent_filter_active", showFilters, this);
        if (!showFilters)
            filtersLayout.setVisibility(View.GONE);
        else
        {
            filtersLayout.setVisibility(View.VISIBLE);
        }

        if(refresh)
        {
            if (currentTab == movieTabIndex || currentTab == tvTabIndex)
                loadLocalTorrents(false);
            if (currentTab == remoteTabIndex)
                refreshRemote();
        }
    }

    /**
     * Torrent and yurl links are downloaded to a file, and magnet links open directly in
     * SelectTorrentActivity; the file-extension check runs before the magnet check, and an empty
     * remotePath does nothing.
     */
    private void handleRemoteItem(int position)
    {
        final TorrentInfo info = torrents.get(position);
        final int itemPosition = position;
        if(!info.remotePath.isEmpty())
        {
            if(info.remotePath.endsWith(".torrent") || info.remotePath.endsWith(".yurl"))
            {
                DialogHelper dialogHelper = new DialogHelper(this,
                        getString(R.string.action), true);
                dialogHelper.showItems(new String[]{
                                getString(R.string.download),
                                getString(R.string.download_play)},
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, final int which)
                            {
                                File dir = new File(torrentDir);
                                // Falls back to the app's internal files directory when torrentDir
                                // is not writable.
                                String outPath = getFilesDir().getAbsolutePath();
                                // Is our directory writable?
                                if(dir.canWrite()) outPath = torrentDir;
                                // Get file path
                                String fileName = new File(info.filename.replace(".torrent", "").replace(".yurl", "")
                                        + "." + TorrentiumUtils.getFileExtension(info.remotePath)).getName();
                                String toPath = outPath + "/" + fileName;
                                // Download torrent
                                TorrentiumUtils.showCustomToast(LibraryActivity.this, (getString(R.string.downloading_torrent)));

                                // listen to changes;
                                RemoteLoadCallback downloadCallback = new RemoteLoadCallback() {
                                    @Override public void onError(final String err)
                                    {
                                        TorrentiumUtils.printDisabledLogBanner("DOWNLOAD ERROR");
                                        TorrentiumUtils.printDisabledLogBanner(err);
                                        TorrentiumUtils.showCustomToast(LibraryActivity.this, (getString(R.string.download_failed)));
                                    }
                                    @Override public void onFileSaved(final String result)
                                    {
                                        TorrentiumUtils.printDisabledLogBanner("DOWNLOAD OK");
                                        TorrentiumUtils.showCustomToast(LibraryActivity.this, (getString(R.string.download_success)));
                                        info.path = result;
                                        // Dropping the stored entry means the downloaded file is
                                        // looked up again, and filterPending makes the next local
                                        // tab selection force a rescan that picks it up.
                                        torrentDatabase.removeTorrent(info.filename);
                                        TorrentiumUtils.printDisabledLogBanner("TORRENT DOWNLOADED " + result);
                                        filterPending = true;
                                        if(which == 1)
                                        {
                                            // Then open activity:
                                            Intent intent = new Intent(getApplicationContext(),
                                                    SelectTorrentActivity.class);
                                            intent.putExtra("file", "file://" + info.path);
                                            markRead(itemPosition);
                                            startActivityForResult(intent, 1);
                                        }
                                    }
                                    @Override public void onTorrentsLoaded(ArrayList<TorrentInfo> torrentList) {}
                                    @Override public void onDetailsLoaded(String name, String description) {}

                                };

                                // The dialog is dismissed right after the download starts; results
                                // arrive later through downloadCallback.
                                remoteLoader.downloadFile(toPath, info.remotePath, downloadCallback);
                                dialog.dismiss();
                            }
                        });
                dialogHelper.show();
            }
            else if(info.remotePath.contains("magnet:?"))
            {
                Intent intent = new Intent(getApplicationContext(), SelectTorrentActivity.class);
                intent.putExtra("magnet", info.remotePath);
                startActivityForResult(intent, 1);
            }
            else TorrentiumUtils.showCustomToast(this, getString(R.string.not_valid_link));
        }
    }

    /**
     * Stops any lookup chain, empties the grid, and scans either with the existing loader or, when
     * force is set, with a new TorrentListManager for the current torrentDir. The second argument
     * selects TV files on the TV tab.
     */
    private void loadLocalTorrents(boolean force)
    {
        stopLookupThread();
        torrents.clear();
        setResultState("local", false);
        if (force) localLoader = new TorrentListManager(this, torrentDir);
        localLoader.showTorrents(0, currentTab == tabTvCode,
                force, new LocalLoadCallback()
        {
            @Override public void onResults(ArrayList<TorrentInfo> torrentInfos)
            {
                // Counted before filtering, fewer than four files shows the library no-result
                // panel with the directory path. Because the "local" call below leaves that panel
                // alone, two found files that pass the filter stay visible under the panel.
                setResultState("local_result", torrentInfos.size() < 4);
                // Filter file list:
                torrents = filterTorrentList(torrentInfos);
                TorrentiumUtils.printDisabledLogBanner("LIBRARY nb torrent files " + torrents.size());
                if(torrents.size() > 0)
                {
                    setResultState("local", true);
                    adapter.updateItems(torrents);
                    adapter.notifyDataSetChanged();
                    startTmdbLookup(true);
                    trackEvent("torrents", "max_count=" + torrents.size());
                    eventTracker.track("library_started");
                }
                else setResultState("result", true);
            }
            @Override public void onLoaderStatus(int loaderStatus)
            {
                // Status 1 shows the local loader; statuses 2 and 3 hide it.
                if(loaderStatus == 1) setResultState("local", false);
                if(loaderStatus == 3 || loaderStatus == 2) setResultState("local", true);
            }

        });

    }

    /**
     * Uses two parallel string arrays named by prefix, for example "networks_value" and
     * "networks_abrv", and returns the label at the index where filterValue matches. The arrays
     * must keep the same order and length.
     */
    public String resolveFilterName(String prefix, String filterValue, String searchKey)
    {
        try
        {
            String filterTitle = "";
            TorrentiumUtils.printDisabledLogBanner("FILTER name for " + prefix + " value=" + filterValue);
            // Wrong value?
            if(filterValue.isEmpty())
                return "";
            // Get associated value from our list of filter id:
            int idArrayNetworkValue = getResources().getIdentifier(prefix + "_value",
                    "array", getPackageName());
            String[] arrayNetworkValue = getResources().getStringArray(idArrayNetworkValue);
            // Get representative filter name from our list of filter labels:
            int idArrayNetworkAbrv = getResources().getIdentifier(prefix + "_" + searchKey,
                    "array", getPackageName());
            String[] arrayNetworkAbrv = getResources().getStringArray(idArrayNetworkAbrv);
            // Search for our label name:
            for(int index=0; index < arrayNetworkValue.length; index++)
            {
                if(arrayNetworkValue[index].equals(filterValue))
                {
                    filterTitle = arrayNetworkAbrv[index];
                    break;
                }
            }
            return filterTitle;
        }
        catch (Exception e) { e.printStackTrace(); }
        return "";
    }

    /**
     * Without an active filter the list is returned untouched. Otherwise each criterion passes
     * unless selected, and the list is emptied and refilled with the matches, so the caller's list
     * object is changed.
     */
    public ArrayList<TorrentInfo> filterTorrentList(ArrayList<TorrentInfo> source)
    {
        // Get selected filter parameters (network, genre, year and first letter):
        boolean filterActive = TorrentiumUtils.getBooleanPreference(
                "torrent_filter_active", false, this);
        if(filterActive)
        {
            String selectedNetwork = TorrentiumUtils.getStringPreference(
                    "filter_torrent_network", "-1", this), selectedGenre = TorrentiumUtils.getStringPreference(
                    "filter_torrent_genres", "-1", this), selectedYear = TorrentiumUtils.getStringPreference(
                    "filter_torrent_years", "0", this), selectedAZ = TorrentiumUtils.getStringPreference(
                    "filter_torrent_alpha", "", this);

            ArrayList<TorrentInfo> result = new ArrayList<>();
            for(TorrentInfo torrentInfo : source)
            {
                String filterNetwork = "";
                // Convert network id to network label:
                if(Integer.parseInt(selectedNetwork) != -1)
                {
                    filterNetwork = resolveFilterName("networks", selectedNetwork, "abrv");
                    TorrentiumUtils.printDisabledLogBanner("FILTER NETWORK " + filterNetwork);
                }
                // Compare;
                boolean isNetwork = true, isGenre = true, isAZ = true, isYear = true, filterPassed = false;
                // Network labels must match in full, ignoring case.
                if(!filterNetwork.isEmpty())
                    isNetwork = !torrentInfo.network.isEmpty()
                            && filterNetwork.toUpperCase().equals(torrentInfo.network.toUpperCase());
                String filterGenre = "";
                if(Integer.parseInt(selectedGenre) != -1)
                    filterGenre = resolveFilterName("genres", selectedGenre, "name");
                TorrentiumUtils.printDisabledLogBanner("GENRE " + filterGenre + " == " + torrentInfo.genre);
                // Genre uses substring matching, ignoring case; for example, a resolved label of
                // "Drama" matches an item genre of "Crime, Drama".
                if(!filterGenre.isEmpty())
                    isGenre = !torrentInfo.genre.isEmpty()
                            && torrentInfo.genre.toUpperCase().contains(filterGenre.toUpperCase());
                int intYear = 0;
                if(!selectedYear.isEmpty())
                    intYear = Integer.parseInt(selectedYear);
                // A year of 0, the default, disables year filtering; items with an unknown year
                // (0) fail whenever a year is selected.
                if(intYear > 0)
                    isYear =  torrentInfo.year > 0 && torrentInfo.year == Integer.parseInt(selectedYear);
                if(!selectedAZ.isEmpty())
                    isAZ = torrentInfo.title.substring(0, 1).equals(selectedAZ);

                TorrentiumUtils.printDisabledLogBanner("ACTIVE FILTER "+
                        String.valueOf(isNetwork) + " " + isGenre + " " + isYear + " " + isAZ);
                filterPassed = isNetwork && isGenre && isYear && isAZ;
                if(filterPassed) result.add(torrentInfo);
            }
            source.clear();
            // When nothing passes, source stays empty and callers show the no-result panel.
            if(result.size() > 0) source.addAll(result);
        }
        return source;
    }

    // Set our grid mode to display remote posters:
    private void configureGridColumns(boolean useRemoteSettings)
    {
        // Remote mode uses its own column count and shows the panel holding RemoteMenuFragment.
        if(!useRemoteSettings)
        {
            posterGrid.setNumColumns(getResources().getInteger(R.integer.grid_size));
            remoteMenuPanel.setVisibility(View.GONE);
        }
        else
        {
            posterGrid.setNumColumns(getResources().getInteger(R.integer.grid_size_remote));
            remoteMenuPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the filter panel for currentTab, so callers set currentTab first. Trending filters
     * write their preference names directly and refresh trending, while local and remote filters
     * write the torrent preference keys.
     */
    private void setupFilters()
    {
        filtersLayout.setVisibility(View.GONE);
        if(filterButton.isSelected())
            filtersLayout.setVisibility(View.VISIBLE);
        // Show the right filter panel for this tab:
        if(currentTab == trendingTabIndex)
        {
            filterHelper = new FilterHelper(this, new FilterHelper.FilterListener() {
                @Override public void onFilterChanged(String prefName, String value) {
                    TorrentiumUtils.setStringPreference(prefName, value, getBaseContext());
                    TorrentiumUtils.printDisabledLogBanner("FILTERS " + prefName + "=" + value);
                    refreshTrending();
                } });
            filterHelper.setup("trending", filtersLayout,
                    filterHelper.getValue("filter_media_type", ""),
                    filterHelper.getValue("networks", ""),
                    filterHelper.getValue("genres", "")
                    );
            filtersLayout.setVisibility(View.VISIBLE);
        }
        if(currentTab == tvTabIndex || currentTab == movieTabIndex
                || currentTab == remoteTabIndex)
        {
            filterHelper = new FilterHelper(this, new FilterHelper.FilterListener() {
                @Override public void onFilterChanged(String prefName, String value) {
                    // Maps the helper's filter names to the torrent preference keys that
                    // filterTorrentList reads; an unrecognised name leaves an empty key.
                    String selectedPref = "";
                    if (prefName.equals("networks"))
                        selectedPref = "filter_torrent_network";
                    if (prefName.equals("genres")) selectedPref = "filter_torrent_genres";
                    if (prefName.equals("filter_years")) selectedPref = "filter_torrent_years";
                    if (prefName.equals("filter_abc")) selectedPref = "filter_torrent_alpha";
                    TorrentiumUtils.setStringPreference(selectedPref, value, getBaseContext());
                    TorrentiumUtils.printDisabledLogBanner("SET FILTERS " + prefName + " " + selectedPref + "=" + value);
                    if (currentTab == tabTvCode || currentTab == movieTabIndex)
                        loadLocalTorrents(false);
                    if (currentTab == remoteTabIndex)
                        refreshRemote();
                } });
            filterHelper.setup("torrent",  filtersLayout,
                    filterHelper.getValue("filter_torrent_network", ""),
                    filterHelper.getValue("filter_torrent_genres", ""),
                    filterHelper.getValue("filter_torrent_years", ""),
                    filterHelper.getValue("filter_torrent_alpha", "")
            );
            // Panel visibility and button state follow the persisted flag, so a tab switch keeps
            // the user's filter choice.
            if (TorrentiumUtils.getBooleanPreference("torrent_filter_active", false, this))
            {
                filtersLayout.setVisibility(View.VISIBLE);
                filterButton.setSelected(true);
            }
            else
            {
                filtersLayout.setVisibility(View.GONE);
                filterButton.setSelected(false);
            }
        }
    }

    /**
     * Must run before anything that touches the tab or filter buttons; it also applies the initial
     * tab highlight and filter panel for tab 0.
     */
    void bindViews()
    {
        tvTabButton = findViewById(R.id.button_tv8);
        moviesTabButton = findViewById(R.id.button_movies8);
        remoteTabButton = findViewById(R.id.button_remote8);
        trendingTabButton = findViewById(R.id.button_trending8);
        backButton = findViewById(R.id.button_back8);
        backButton.setVisibility(View.GONE);
        filterButton = findViewById(R.id.button_filter16);
        updateTabSelection();
        setupFilters();

        tvTabButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { selectTab(tvTabIndex); }
        });
        moviesTabButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { selectTab(movieTabIndex); }
        });
        remoteTabButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { selectTab(remoteTabIndex); }
        });
        trendingTabButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { selectTab(trendingTabIndex); }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v)
            {
                trackEvent("tab_back");
                // Mirrors the collapse path of onBackPressed: the tabs and filter state are
                // restored before reloading, so the restored filter applies to the reload.
                seasonExpanded = false;
                setFilterMode(false);
                loadLocalTorrents(false);
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v)
            {
                trackEvent("tab_filter");
                setFilterActive(!filterButton.isSelected(), true);
            }
        });
    }

    /**
     * Each case sets currentTab before setupFilters, because that method branches on it. Local
     * tabs reload with filterPending as the force flag and then clear it, so a finished download
     * causes exactly one rescan.
     */
    private void selectTab(int position)
    {
        switch (position)
        {
            case tvTabIndex:
                trackEvent("tab_tv");
                currentTab = tabTvCode;
                configureGridColumns(false);
                setupFilters();
                loadLocalTorrents(filterPending);
                filterPending = false;
                updateTabSelection();
                break;
            case movieTabIndex:
                trackEvent("tab_movie");
                currentTab = tabMovieCode;
                configureGridColumns(false);
                setupFilters();
                loadLocalTorrents(filterPending);
                filterPending = false;
                updateTabSelection();
                break;
            case trendingTabIndex:
                trackEvent("tab_trending");
                currentTab = tabTrendingCode;
                configureGridColumns(false);
                setupFilters();
                refreshTrending();
                updateTabSelection();
                break;
            case remoteTabIndex:
                trackEvent("tab_remote");
                currentTab = remoteTabIndex;
                configureGridColumns(true);
                setupFilters();
                refreshRemote();
                updateTabSelection();
                break;
            default:
        }
    }

    /**
     * Highlights and focuses the button for currentTab. Selecting trending opens a full-screen
     * disclaimer that can be closed only by its button, and the donate prompt is refreshed after
     * every tab change.
     */
    private void updateTabSelection()
    {
        tvTabButton.setSelected(currentTab == tabTvCode);
        moviesTabButton.setSelected(currentTab == tabMovieCode);
        remoteTabButton.setSelected(currentTab == remoteTabIndex);
        trendingTabButton.setSelected(currentTab == tabTrendingCode);
        // Let the focus on the tabs:
        if(currentTab == tabTvCode) tvTabButton.requestFocus();
        if(currentTab == tabMovieCode) moviesTabButton.requestFocus();
        if(currentTab == remoteTabIndex) remoteTabButton.requestFocus();
        if(currentTab == tabTrendingCode)
        {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_trending_disclaimer);
            dialog.getWindow().
                    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            dialog.getWindow().setLayout(width, height);
            dialog.setCancelable(false);
            dialog.findViewById(R.id.button_understand15).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) { dialog.cancel(); }
            });
            dialog.show();
            trendingTabButton.requestFocus();
        }
        // Refresh our donate button:
        BilladsActivity.checkPurchases(this, new BilladsActivity.PurchaseCheckCallback() {
            @Override public void onResult(boolean purchased) { BilladsActivity.showDonateIncite(LibraryActivity.this); }  });

    }

    /**
     * Fetches the list at the stored remoteURL, or at the built-in default when none is stored,
     * then filters, shows and enriches it just like local loads.
     */
    private void refreshRemote()
    {
        TorrentiumUtils.printDisabledLogBanner("REMOTE REFRESH");
        torrents.clear();
        setResultState("remote", false);
        String externalUrl = TorrentiumUtils.getStringPreference("remoteURL",
                "https://cdn.example/raw/upload/public_torrents/public.torrents.txt",
                this);
        remoteLoader.fetchTorrentList(externalUrl, new RemoteLoadCallback()
        {
            @Override public void onTorrentsLoaded(ArrayList<TorrentInfo> torrentInfos)
            {
                torrents = filterTorrentList(torrentInfos);
                if (torrents.size() > 0) {
                    setResultState("remote", true);
                    adapter.updateItems(torrents);
                    adapter.notifyDataSetChanged();
                    startTmdbLookup(true);
                    trackEvent("remote", "max_count=" + torrents.size());
                    eventTracker.track("library_remote");
                }
                else setResultState("result", true);
            }
            @Override public void onError(String message)
            {
                // The list was cleared above, so the adapter receives an empty list and the
                // no-result panel is shown.
                adapter.updateItems(torrents);
                setResultState("result", true);
            }
            @Override public void onFileSaved(String path) {}
            @Override public void onDetailsLoaded(String name, String description) {}

        });
    }

    /**
     * Requests the weekly trending list with media type, network and genre taken from the trending
     * filter preferences; a stored "-1" means no selection and is sent as an empty string.
     */
    private void refreshTrending()
    {
        torrents.clear();
        setResultState("trending", false);

        TorrentiumUtils.printDisabledLogBanner("TRENDING REFRESH");

        String type = TorrentiumUtils.getStringPreference(
                "filter_media_type", "all", this);
        String networks = TorrentiumUtils.getStringPreference(
                "networks", "", this);
        String genres = TorrentiumUtils.getStringPreference(
                "genres", "", this);
        if(genres.equals("-1")) genres = "";
        if(networks.equals("-1")) networks = "";
        tmdbClient.getTrending(type,
                "week", networks, genres,
                new TmdbClient.TmdbCallback()
        {
            @Override public void onError(String err)
            {
                TorrentiumUtils.printDisabledLogBanner("TRENDING ERROR " + err);
                setResultState("result", true);
            }
            @Override public void onSuccess(JSONObject result)
            {
                // Runs first on every answer, so the trending loader is always hidden and a
                // no-result panel that onError shows below stays visible.
                setResultState("trending", true);
                if(result != null)
                {
                    try
                        {
                        JSONArray res = result.getJSONArray("results");
                        int length = res.length();
                        TorrentiumUtils.printDisabledLogBanner("TRENDING LENGTH " + length);
                        if(length > 0)
                        {
                            // Every result becomes a grid item; unlike the lookup callback, all
                            // entries are kept and not only the first.
                            for (int index = 0; index < length; index++)
                            {
                                JSONObject resultItem = res.getJSONObject(index);
                                TorrentInfo torrentInfo = new TorrentInfo();
                                torrentInfo.urlPoster = tmdbClient.imageBaseUrl +
                                        "w342" + resultItem.getString("poster_path");
                                torrentInfo.title = getString(R.string.unknown);
                                if (resultItem.has("id"))
                                    torrentInfo.id = resultItem.getInt("id");
                                if (resultItem.has("original_name"))
                                    torrentInfo.title = resultItem.getString("original_name");
                                if (resultItem.has("original_title"))
                                    torrentInfo.title = resultItem.getString("original_title");
                                if (resultItem.has("vote_average"))
                                    torrentInfo.note = Float.parseFloat(resultItem.getString("vote_average"));
                                // The year is parsed from the first four characters of
                                // release_date when that field is present and not empty.
                                if (resultItem.has("release_date") && !resultItem.getString("release_date").isEmpty())
                                    torrentInfo.year = Integer.parseInt(resultItem.getString("release_date").substring(0, 4));
                                if (resultItem.has("genre_ids"))
                                {
                                    JSONArray genresId = resultItem.getJSONArray("genre_ids");
                                    if (genresId.length() > 0)
                                    {
                                        StringBuilder builder = new StringBuilder();
                                        for (int mediaIndex = 0; mediaIndex < genresId.length(); mediaIndex++)
                                        {
                                            int id = (int) genresId.get(mediaIndex);
                                            builder.append(tmdbClient.getGenreName(id));
                                            if (mediaIndex < genresId.length() - 1) builder.append(", ");
                                        }
                                        torrentInfo.genre = builder.toString();
                                    }
                                }
                                // Prevent history search:
                                torrentInfo.updated = 1;
                                // Is a tv show or a movie?
                                torrentInfo.isMovie = !resultItem.has("first_air_date");
                                torrents.add(torrentInfo);
                            }
                            // The adapter receives the list only after all items were added; an
                            // exception part way through goes to onError instead.
                            adapter.updateItems(torrents);
                            adapter.notifyDataSetChanged();
                            eventTracker.track("trending_item");

                        }
                        else onError("no_result");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        onError(e.getMessage());

                    }


                }
            }
        });
    }

    /**
     * Expanded mode hides the tabs and filter button, shows the back button, and turns the local
     * filter off without reloading, remembering the previous state. Collapsing restores that
     * state, again without reloading, and stops any lookup; callers reload afterwards.
     */
    private void setFilterMode(boolean expanded)
    {
        if (expanded)
        {
            tvTabButton.setVisibility(View.INVISIBLE);
            moviesTabButton.setVisibility(View.INVISIBLE);
            remoteTabButton.setVisibility(View.INVISIBLE);
            trendingTabButton.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.VISIBLE);
            backButton.setSelected(true);
            filterButton.setVisibility(View.INVISIBLE);

            // Disable local filters:
            filterWasActive = filterButton.
                    isSelected();
            setFilterActive(false, false);
        }
        else
        {
            tvTabButton.setVisibility(View.VISIBLE);
            moviesTabButton.setVisibility(View.VISIBLE);
            remoteTabButton.setVisibility(View.VISIBLE);
            trendingTabButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            filterButton.setVisibility(View.VISIBLE);

            // Re-enable local filters:
            setFilterActive(filterWasActive, false);
            stopLookupThread();
        }
    }

    /**
     * Hides every loading and no-result view first, then shows only the one for key. loaded = true
     * hides the loader, and the same flag is passed inverted to ViewUtils for "preventClick".
     */
    private void setResultState(String key, boolean loaded)
    {
        // The adapter is notified first on every state change, so the grid redraws alongside the
        // panels.
        adapter.notifyDataSetChanged();
        noResultsView.setVisibility(View.INVISIBLE);
        remoteLoadingView.setVisibility(View.INVISIBLE);
        localLoadingView.setVisibility(View.INVISIBLE);
        int viewVisibility = View.VISIBLE;
        if(loaded) viewVisibility = View.INVISIBLE;
        // Any key other than "local" also hides the library no-result panel.
        if(key.equals("local")) localLoadingView.setVisibility(viewVisibility);
        else localNoResultsView.setVisibility(View.INVISIBLE);
        if(key.equals("trending")) localLoadingView.setVisibility(viewVisibility);
        if(key.equals("remote")) remoteLoadingView.setVisibility(viewVisibility);
        // "result" shows the generic no-result view, with no loader.
        if(key.equals("result")) noResultsView.setVisibility(View.VISIBLE);
        // For "local_result", loaded means "show the library panel", not "finished loading".
        if(key.equals("local_result"))
            if(loaded) localNoResultsView.setVisibility(View.VISIBLE);
            else localNoResultsView.setVisibility(View.INVISIBLE);
        TorrentiumUtils.ViewUtils.setViewsEnabledByText("preventClick", rootView, !loaded);

    }

    /**
     * Requests read and write storage access with request code 10 when write access is missing. On
     * first run it also shows the library panel with the directory path and opens the tutorial.
     */
    private void checkStoragePermission()
    {
        int permissionWrite = PermissionChecker.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TorrentiumUtils.printDisabledLogBanner("permission write " + String.valueOf(permissionWrite));

        if (permissionWrite != PackageManager.PERMISSION_GRANTED)
        {
            // Request storage access:
            String[] permissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            // Show the permission window
            ActivityCompat.requestPermissions(
                    this, permissions, 10);
        }
        if(!TutorialHelper.isTutorialShown())
        {
            localNoResultsView.setVisibility(View.VISIBLE);
            tutorialHelper.show();
        }
    }

    /**
     * Calls AppExitHelper.terminate before finishing this activity.
     */
    private void exitApp() {
        AppExitHelper.terminate();
        finish();
    }

    private void openTrendingDetail(int position)
    {
        // Passes the result id and whether the item is a TV show, taken from isMovie as set in
        // refreshTrending.
        TorrentInfo item = torrents.get(position);
        Intent intent = new Intent(getApplicationContext(), TrendingActivity.class);
        intent.putExtra("id", item.id);
        intent.putExtra("isTvShow", !item.isMovie);
        startActivity(intent);
    }

    @Override public void onMenuSelected(String description)
    {
        // Shows the menu item's description as tags in the same layout used for selected posters.
        tagsHelper.setTags(description, tagsLayout);
    }

    @Override
    public void onRemoteDetails(String url)
    {
        // Store string:
        TorrentiumUtils.setStringPreference("remoteURL", url, this);
        refreshRemote();
    }


    private void onDeprecatedDialogItemClick(DialogBuilder dialog, AdapterView parent, View v, int position, long id)
    {
        TorrentiumUtils.printDisabledLogBanner("ITEM CLICKED " + position);
        // Position 0 opens the store listing and position 2 disables the dialog for future
        // launches; position 1 only dismisses it.
        if ( position == 0 )
        {
            TorrentiumUtils.printDisabledLogBanner("OPEN URL");
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.example.realdebridtv")));
        }
        if ( position == 2 )
        {
            TorrentiumUtils.printDisabledLogBanner("DONT SHOW AGAIN");
            TorrentiumUtils.setBooleanPreference("show_app_deprecated", false, this);
        }
        dialog.dismiss();
    }

}
