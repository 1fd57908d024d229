/*
 * Screen that lists the files of one torrent file, magnet link or set of already resolved
 * streaming links, looks the title up on TMDB and starts playback of the chosen file. onCreate
 * reads the source from the intent. It either builds the list from the links directly or loads it
 * through loadTorrentFiles, whose LoadCallback then calls initialize. initialize wires the list,
 * the favorites and the language pickers and starts loadTmdbInfo. Tapping a row opens a summary
 * dialog, fetching episode details first when the file names a season and episode, and the
 * dialog's play button calls startPlayer. The torrentFiles, torrentInfos, currentInfo and summary
 * fields are shared across these steps, so initialize must only run once torrentFiles is set.
 */
package com.evvonia.torrentium;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evvonia.torrentium.Utils.Tags;
import com.evvonia.torrentium.Utils.TorrentInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.DialogHelper;
import unnamed.EpisodeEvent;
import unnamed.EventTracker;
import unnamed.PlaybackAnalytics;
import unnamed.TmdbClient;
import unnamed.TorrentFileAdapter;
import unnamed.TorrentFileEntry;
import unnamed.TorrentFileListReader;
import unnamed.TorrentMetadataResolver;
import unnamed.TorrentParser;
import unnamed.TorrentiumDebridClient;
import unnamed.TorrentiumUtils;

public class SelectTorrentActivity extends BaseActivity {

    /**
     * Request code for the player screen. onActivityResult does not check it and refreshes the
     * list for any result.
     */
    final static int REQUEST_CODE_PLAYER = 1;
    public boolean loaded = false;
    public View loaderView;
    public TorrentFileAdapter torrentAdapter;
    public TextView titleView, summaryView;
    public SimpleDraweeView posterView;
    public LinearLayout tagsLayout;
    public Tags tagHelper;
    /**
     * Parsed info for each file, parallel to torrentFiles by index. initialize fills it, and
     * loadEpisodeInfo and saveEditedInfo update entries in place.
     */
    public TorrentInfo[] torrentInfos;
    public ListView torrentList;

    public View noFilesView;
    public TorrentParser torrentParser;

    public Dialog summaryDialog;
    public TmdbClient tmdbClient;
    public TorrentMetadataResolver paramStore;
    /**
     * summary is overwritten by both loadTmdbInfo and showSummaryDialog with text cut to 150
     * characters plus "...". startPlayer sends whichever was written last.
     */
    public String currentTitle = "", summary = "", posterUrl = "", hash;

    public EpisodeEvent[] torrentFiles;

    /**
     * Where the files come from: a .torrent path or content URI, a magnet link, the marker
     * "already" for resolved links, or the intent's data string.
     */
    public String source;
    /**
     * Number of entries in torrentFiles, sent to the player as "max".
     */
    public int count;
    public DialogHelper subtitleDialog, audioDialog;
    public String subtitleLang, audioLang, torrentName;
    public Button subtitleButton, audioButton;
    public PlaybackAnalytics favorites;
    /**
     * TMDB id of the show or movie. It is -1 until loadTmdbInfo's search succeeds, and
     * loadEpisodeInfo passes it to episode lookups.
     */
    public int tmdbId;
    /**
     * Streaming links from the "links" extra, empty when that extra is absent. Their count decides
     * which way onCreate builds the list.
     */
    public String[] links;
    /**
     * Show-level info parsed from the torrent name and completed by the TMDB search. It keeps the
     * full overview, while the on-screen summary is cut.
     */
    public TorrentInfo currentInfo;
    /**
     * Row tapped last; startPlayer flags this row as a favorite.
     */
    public int selectedIndex = -1;

    /**
     * Loads the file list for source and reports it to callback. The two source checks are
     * independent of each other. The torrent-file branch reads the list synchronously, while the
     * magnet branch answers later through the debrid callback chain.
     */
    public final void loadTorrentFiles(String source, LoadCallback callback) {

        //for torrent file
        if (source.contains(".torrent") || source.startsWith("content://")) {
            try {
                List<TorrentFileEntry> files = TorrentFileListReader
                        .fromUri(this, source)
                        .getFiles();
                TorrentiumUtils.printDisabledLogBanner("list torrent " + files.size());
                List<EpisodeEvent> list = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    // Only the first path segment of each entry becomes its name, so entries
                    // inside a folder show that folder's name.
                    String path = files.get(i).getPathSegments().get(0);
                    list.add(new EpisodeEvent(i, path, TorrentiumUtils.formatFileSize(files.get(i).getSize())));
                }
                callback.onLoaded(list.toArray(new EpisodeEvent[0]), "done");
            } catch (IOException exception) {
                TorrentiumUtils.printDisabledLogBanner("Cannot access torrent file list");
                TorrentiumUtils.printDisabledLogBanner(exception.getMessage());
                // An unreadable file reports the exception message as the failure.
                callback.onFailure(exception.getMessage());
            }
        }

        //for magnet
        if (source.contains("magnet")) {
            // A magnet starts a chain of asynchronous calls: login, then the premium check, then
            // the file listing. Each is handled by its own callback class, and all of them share
            // this client.
            TorrentiumDebridClient torrentiumDebridClient = new TorrentiumDebridClient(this);
            torrentiumDebridClient.login(new DebridLoginCallback(this, torrentiumDebridClient, callback), true);
        }
    }

    /**
     * Shows the summary dialog for row index, fetching episode details from TMDB first when the
     * entry has no summary yet. After a fetch the summary is non-empty, so later taps on the same
     * row open the dialog at once. The same holds after an error, because resetInfo stores the
     * no-summary text.
     */
    public final void loadEpisodeInfo(int index) {
        if (torrentInfos[index].summary.isEmpty()) {
            tmdbClient.getEpisode(tmdbId, Integer.parseInt(torrentInfos[index].season), Integer.parseInt(torrentInfos[index].episode), new TmdbClient.TmdbCallback() {
                @Override
                public void onError(String error) {
                    TorrentiumUtils.printDisabledLogBanner(error);
                    // On error the entry gets placeholder text and the dialog still opens.
                    resetInfo();
                    showSummaryDialog(index, torrentInfos[index]);
                }

                @Override
                public void onSuccess(JSONObject response) {
                    // Placeholders are set before parsing. If "crew" is missing, the exception
                    // skips every assignment below and all placeholders stay; fields already
                    // assigned before a later exception keep their new values.
                    resetInfo();
                    JSONArray crew = null;
                    try {
                        // Check for "crew" array in response
                        crew = response.getJSONArray("crew");
                        TorrentiumUtils.printDisabledLogBanner(response.toString());
                        String director = "";
                        // The loop takes the first crew member whose job is "Director" and builds
                        // "Director : " followed by that name. With no such member the director
                        // text stays empty.
                        if (crew.length() > 0) {
                            for (int i = 0; i < crew.length(); i++) {
                                JSONObject jDirector = crew.getJSONObject(i);
                                if (jDirector.getString("job").equals("Director")) {
                                    director = jDirector.getString("job") + " : " + jDirector.getString("name");
                                    break;
                                }
                            }
                        }
                        torrentInfos[index].title = getString(R.string.episode) + " " + response.getString("episode_number") + " : " + response.getString("name");
                        // The summary is the director line, a blank line and the overview. With no
                        // director it starts with two line breaks.
                        torrentInfos[index].summary = director + "\n\n" + response.getString("overview");
                        // The episode still uses the w500 size under the client's image base URL.
                        torrentInfos[index].urlPoster = tmdbClient.imageBaseUrl + "w500" + response.getString("still_path");
                        if (response.has("vote_average")) {
                            // The rating is read as a string and parsed to a float.
                            torrentInfos[index].note = Float.parseFloat(response.getString("vote_average"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog opens whether parsing succeeded or not.
                    showSummaryDialog(index, torrentInfos[index]);
                }

                // Resets the entry to the no-title and no-summary texts with an empty poster, so a
                // failed lookup still gives the dialog something to show.
                public void resetInfo() {
                    torrentInfos[index].title = getString(R.string.no_title);
                    torrentInfos[index].summary = getString(R.string.no_summary);
                    torrentInfos[index].urlPoster = "";

                }
            });
        } else {
            showSummaryDialog(index, torrentInfos[index]);
        }
    }

    /**
     * Copies the show-level title, summary and poster into an entry that has no season/episode.
     * The summary is the show's whole overview, kept in currentInfo, which showSummaryDialog cuts.
     */
    public final void saveEditedInfo(int index) {
        torrentInfos[index].title = currentTitle;
        torrentInfos[index].summary = currentInfo.summary;
        torrentInfos[index].urlPoster = posterUrl;
        showSummaryDialog(index, torrentInfos[index]);
    }

    /**
     * Parses the torrent name into currentInfo, searches TMDB for it and fills the header views
     * from the first result. The loader is hidden on both success and failure.
     */
    public final void loadTmdbInfo(String torrentName) {
        //for tmdb
        TorrentiumUtils.printDisabledLogBanner("POSER " + torrentName);
        currentInfo = torrentParser.parse(torrentName);

        TmdbClient.TmdbCallback tmdbCallback = new TmdbClient.TmdbCallback() {
            @Override
            public void onError(String error) {
                TorrentiumUtils.printDisabledLogBanner("TMDB NOT FOUND");
                titleView.setText(getString(R.string.unknown));
                summaryView.setText(getString(R.string.no_summary));
                loaderView.setVisibility(View.INVISIBLE);
                tagHelper.setTags(null, tagsLayout, false);
            }

            @Override
            public void onSuccess(JSONObject response) {
                TorrentiumUtils.printDisabledLogBanner("TMDB FOUND");
                JSONArray results = null;
                try {
                    results = response.getJSONArray("results");
                    if (results.length() > 0) {
                        JSONObject details = results.getJSONObject(0);
                        // The header poster uses the larger w780 size.
                        posterUrl = tmdbClient.imageBaseUrl + "w780" + details.getString("poster_path");
                        TorrentiumUtils.printDisabledLogBanner("Current poster = " + posterUrl);
                        currentInfo.urlPoster = posterUrl;
                        posterView.setImageURI(currentInfo.urlPoster);
                        currentTitle = getString(R.string.unknown);
                        // When a result has both original_name and original_title, original_title
                        // wins because it is checked last. With neither, the title stays
                        // "unknown".
                        if (details.has("original_name")) {
                            currentTitle = details.getString("original_name");
                        }
                        if (details.has("original_title")) {
                            currentTitle = details.getString("original_title");
                        }
                        titleView.setText(currentTitle);
                        summary = details.getString("overview");
                        // The full overview is kept in currentInfo.summary for saveEditedInfo. The
                        // header shows only the first 150 characters plus "...": a 400-character
                        // overview shows 150 characters and "...", and a 40-character one shows
                        // all 40 followed by "...".
                        currentInfo.summary = summary;
                        summary = summary.substring(0, Math.min(150, summary.length())) + "...";
                        summaryView.setText(summary);
                        tmdbId = details.getInt("id");
                        if (details.has("vote_average")) {
                            currentInfo.note = Float.parseFloat(details.getString("vote_average"));
                        }
                        tagHelper.setTags(currentInfo, tagsLayout, false);

                    } else {
                        // Both an empty result list and any exception thrown while reading the
                        // result route to onError, so the header shows the unknown and no-summary
                        // texts.
                        onError("no result");
                    }
                } catch (Exception e) {
                    onError(e.getMessage());
                }
                loaderView.setVisibility(View.INVISIBLE);
            }
        };
        // isTVShow picks the search. The movie search also passes the parsed year.
        if (currentInfo.isTVShow()) {
            tmdbClient.searchTvShow(currentInfo.title, tmdbCallback);
        } else {
            tmdbClient.searchMovie(currentInfo.title, currentInfo.year, tmdbCallback);
        }
    }

    /**
     * Fills the single shared summary dialog with info, binds its play button to row index and
     * shows it.
     */
    public final void showSummaryDialog(final int index, final TorrentInfo info) {
        //set full screen
        final int width = getResources().getDisplayMetrics().widthPixels;
        final int height = getResources().getDisplayMetrics().heightPixels;
        // The window is sized to the full display on every call, before it is shown.
        summaryDialog.getWindow().setLayout(width, height);
        final TextView titleView = summaryDialog.findViewById(R.id.title6);
        final TextView summaryView = summaryDialog.findViewById(R.id.summary6);
        final LinearLayout tagsLayout = summaryDialog.findViewById(R.id.tags6);
        final SimpleDraweeView posterView = summaryDialog.findViewById(R.id.thumb6);
        titleView.setText(info.title);
        // This writes the activity's summary field, so the "summary" extra that startPlayer sends
        // is this dialog's cut text.
        summary = info.summary;
        summary = summary.substring(0, Math.min(150, summary.length())) + "...";
        summaryView.setText(summary);
        tagHelper.setTags(info, tagsLayout, false);
        posterView.setImageURI(info.urlPoster);
        final LinearLayout adsContainer = (LinearLayout) summaryDialog.findViewById(R.id.adsContainer0);
        Button playButton = summaryDialog.findViewById(R.id.button_play7);
        playButton.setText(getString(R.string.play));
        //if premium, remove ads
        BilladsActivity.checkPurchases(this, new BilladsActivity.PurchaseCheckCallback() {
            @Override
            public void onResult(boolean success) {
                // The banner and donate prompt are shown when the purchase check fails or when
                // billingInitialized is set; otherwise no banner is loaded.
                if (!success || BilladsActivity.billingInitialized) {
                    //show ads
                    BilladsActivity.showDonateIncite(SelectTorrentActivity.this);
                    TorrentiumUtils.printDisabledLogBanner("SHOW ADS");
                    BilladsActivity.loadAdBanner(SelectTorrentActivity.this, adsContainer, "ca-app-pub-0000000000000000/1111111111", "00000000-0000-0000-0000-000000000000", TorrentiumUtils.logEnabled);
                } else {
                    //remove ads
                    TorrentiumUtils.printDisabledLogBanner("REMOVE ADS");
                }
            }
        });
        // The listener is replaced on each call, so the button always plays the row that was
        // opened last.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Episodes are titled as the show title, " - ", then the entry title. For example,
                // "Show" and "Episode 3 : Pilot" give "Show - Episode 3 : Pilot". Other rows use
                // the show title alone. The index passed on is 1-based.
                if (!torrentInfos[index].episode.isEmpty() && !torrentInfos[index].season.isEmpty()) {
                    startPlayer(currentInfo.title + " - " + torrentInfos[index].title, source, torrentInfos[index].urlPoster, index + 1);
                } else {
                    startPlayer(currentInfo.title, source, torrentInfos[index].urlPoster, index + 1);
                }
                summaryDialog.dismiss();
            }
        });
        summaryDialog.show();
    }

    /**
     * Stores the subtitle and audio choice under a key made from torrentName, so initialize can
     * restore them on the next visit to the same torrent.
     */
    public final void saveLanguages(String subtitle, String audio) {
        paramStore.saveParams(paramStore.makeKey(torrentName), subtitle, audio);
        TorrentiumUtils.printDisabledLogBanner(paramStore.loadParams(paramStore.makeKey(torrentName)));
    }

    /**
     * Builds per-file info, list handlers, the TMDB lookup and the language pickers for the files
     * already in torrentFiles. It requires torrentFiles to be set and non-empty, and both onCreate
     * paths check count before calling it.
     */
    public final void initialize(String name) {
        TorrentiumUtils.printDisabledLogBanner("INIT" + name);
        // The id is reset here and only becomes valid once the TMDB search started below succeeds.
        tmdbId = -1;
        //load from saved
        //init list
        favorites = new PlaybackAnalytics(this);
        torrentInfos = new TorrentInfo[torrentFiles.length];
        for (int i = 0; i < torrentInfos.length; i++) {
            // Each file name is parsed on its own, so season and episode come from the file and
            // not from the torrent name.
            torrentInfos[i] = torrentParser.parse(torrentFiles[i].name);
            //check exists
            torrentFiles[i].favorite = favorites.isFavorite(torrentFiles[i].name);
        }
        torrentAdapter = new TorrentFileAdapter(this, torrentFiles);
        torrentList.setAdapter(torrentAdapter);
        torrentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int index, long l) {
                selectedIndex = index;
                // A row with both a season and an episode gets an episode lookup; any other row
                // gets the show-level info.
                if (!torrentInfos[index].episode.isEmpty() && !torrentInfos[index].season.isEmpty()) {
                    //load summary info
                    loadEpisodeInfo(index);
                } else {
                    saveEditedInfo(index);
                }
            }
        });
        torrentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long l) {
                // A long press toggles the favorite flag and redraws the row before updating the
                // store. Returning true consumes the press, so no item click follows.
                if (favorites.isFavorite(torrentFiles[index].name)) {
                    //remove favorite
                    torrentFiles[index].favorite = false;
                    torrentAdapter.notifyDataSetChanged();
                    favorites.removeFavorite(torrentFiles[index].name);
                } else {
                    //add favorite
                    torrentFiles[index].favorite = true;
                    torrentAdapter.notifyDataSetChanged();
                    favorites.addFavorite(torrentFiles[index]);
                }
                return true;
            }
        });
        //request focus on movies selection
        torrentList.requestFocus();
        // The TMDB lookup is asynchronous, so the header fills in after the rest of this method
        // has run.
        loadTmdbInfo(name);
        //subtitle lang from preferences
        subtitleLang = TorrentiumUtils.getStringPreference("subtitleFavorite", "eng", this);
        audioLang = TorrentiumUtils.getStringPreference("audioFavorite", "eng", this);
        torrentName = name;
        //load from preferences
        String params = paramStore.loadParams(paramStore.makeKey(name));
        TorrentiumUtils.printDisabledLogBanner("*PARAMS " + params);
        if (!params.isEmpty()) {
            // Saved params are read as subtitle then audio, separated by a comma. For example,
            // "fre,eng" gives subtitle "fre" and audio "eng". Fewer than two parts keep the
            // preference values.
            String[] lang = params.split(",");
            if (lang.length >= 2) {
                subtitleLang = lang[0];
                audioLang = lang[1];
            }
        }
        subtitleButton.setText(subtitleLang);
        audioButton.setText(audioLang);
        //open ISO subtitlte dialog
        String[] languageNames = getResources().getStringArray(R.array.languages_iso3_name);
        final String[] languageCodes = getResources().getStringArray(R.array.languages_iso3_value);
        //get current lang code
        int current_sub = 0, current_audio = 0;
        if (languageCodes.length > 0) {
            for (int i = 0; i < languageCodes.length; i++) {
                if (languageCodes[i].equals(subtitleLang)) {
                    current_sub = i;
                }
                if (languageCodes[i].equals(audioLang)) {
                    current_audio = i;
                }
                if (current_audio > 0 && current_sub > 0) {
                    break;
                }
            }
        }
        subtitleDialog = new DialogHelper(this, getString(R.string.select_subtitle), true);
        // Choosing an item stores its code, updates the button text, saves both languages for this
        // torrent and closes the picker.
        subtitleDialog.showSingleChoice(languageNames, current_sub, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                subtitleLang = languageCodes[i];
                subtitleButton.setText(subtitleLang);
                saveLanguages(subtitleLang, audioLang);
                dialogInterface.dismiss();
            }
        });
        //audio track
        audioDialog = new DialogHelper(this, getString(R.string.select_audio_track), true);
        audioDialog.showSingleChoice(languageNames, current_audio, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                audioLang = languageCodes[i];
                audioButton.setText(audioLang);
                saveLanguages(subtitleLang, audioLang);
                dialogInterface.dismiss();
            }
        });
        //for subtitle
        subtitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subtitleDialog.show();
                logEvent("torrent_select_sub");
            }
        });
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audioDialog.show();
                logEvent("torrent_select_audio");
            }
        });
        //log event
        new EventTracker(this).trackScreen("select_torrent");
    }

    /**
     * index is 1-based, so torrentFiles[index - 1] is the row being played. The method packs
     * title, hash, source, file name, summary, poster, index and count into an intent for
     * PrepareActivity.
     */
    public void startPlayer(String name, String source, String poster, int index) {
        Intent intent = new Intent(getApplicationContext(), PrepareActivity.class);
        //source url or name
        if (source.equals("already")) {
            if ((index - 1) >= 0) {
                source = torrentFiles[index - 1].url;
            }
        }
        // A null or empty name falls back to a title derived from the source.
        intent.putExtra("title", (name == null || name.isEmpty()) ? TorrentiumUtils.getTorrentName(source) : name);
        intent.putExtra("hash", hash);
        intent.putExtra("uri", source);
        intent.putExtra("name", torrentFiles[index - 1].name);
        intent.putExtra("summary", summary);
        intent.putExtra("poster", poster);
        intent.putExtra("index", index);
        intent.putExtra("max", count);
        TorrentiumUtils.printDisabledLogBanner("SUMMARY " + summary);
        //add to favorite
        favorites.addFavorite(new EpisodeEvent(index - 1, torrentFiles[index - 1].name, ""));
        torrentFiles[selectedIndex].favorite = true;
        torrentAdapter.notifyDataSetChanged();
        startActivityForResult(intent, REQUEST_CODE_PLAYER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws the list on return from the player, so favorite flags changed meanwhile are
        // shown.
        torrentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_torrent);
        TorrentiumUtils.printDisabledLogBanner("ONCREATE");
        ImageButton backButton = findViewById(R.id.button_back3);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        posterView = findViewById(R.id.poster0);
        titleView = findViewById(R.id.title3);
        titleView.setText("");
        summaryView = findViewById(R.id.description3);
        summaryView.setText("");
        loaderView = findViewById(R.id.loader2);
        // The loader stays visible until the file list fails or the TMDB lookup finishes.
        loaderView.setVisibility(View.VISIBLE);
        tagsLayout = findViewById(R.id.tags);
        subtitleButton = findViewById(R.id.button_subtitlte10);
        audioButton = findViewById(R.id.button_audio10);
        noFilesView = findViewById(R.id.viewNoFiles);
        torrentList = findViewById(R.id.listTorrentFile);
        torrentParser = new TorrentParser();
        tmdbClient = new TmdbClient(this);
        tagHelper = new Tags(this);
        paramStore = new TorrentMetadataResolver(this);
        links = new String[0];
        //show dialog when click on card view
        summaryDialog = new Dialog(this);
        summaryDialog.setContentView(R.layout.dialog_summary_episode);
        summaryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        summaryDialog.setCancelable(true);
        final Intent intent = getIntent();
        source = "";
        // Later checks override earlier ones, so the data string beats links, links beat magnet,
        // and magnet beats file. Links also set source to "already" and take torrentName from the
        // "name" extra.
        if (intent != null) {
            if (intent.hasExtra("file")) {
                source = intent.getStringExtra("file");
                TorrentiumUtils.printDisabledLogBanner("SELECT TORRENT file : " + source);
            }
            if (intent.hasExtra("magnet")) {
                source = intent.getStringExtra("magnet");
                TorrentiumUtils.printDisabledLogBanner("SELECT TORRENT magnet : " + source);
            }
            if (intent.hasExtra("links")) {
                source = "already";
                links = intent.getStringArrayExtra("links");
                torrentName = intent.getStringExtra("name");
                TorrentiumUtils.printDisabledLogBanner("SELECT links debrided : " + links.length);
            }
            if (intent.getDataString() != null && !intent.getDataString().isEmpty()) {
                TorrentiumUtils.printDisabledLogBanner("data " + intent.getDataString());
                source = intent.getDataString();
            }
        }
        // Without any source, the empty view is shown and nothing is loaded.
        if (source.isEmpty()) {
            noFilesView.setVisibility(View.VISIBLE);
            loaderView.setVisibility(View.INVISIBLE);
        } else {
            //create torrentFiles list
            if (links.length > 0) {
                torrentFiles = new EpisodeEvent[links.length];
                if (links.length == 1) {
                    torrentFiles[0] = new EpisodeEvent(0, torrentParser.parse(torrentName).title, "Streaming url");
                    torrentFiles[0].url = links[0];
                } else {
                    for (int i = 0; i < links.length; i++) {
                        String name = torrentName + ".E" + String.format("%02d", i + 1);
                        torrentFiles[i] = new EpisodeEvent(i, name, "Streaming url");
                        torrentFiles[i].url = links[i];
                    }
                }
                count = torrentFiles.length;
                if (count > 0) {
                    initialize(torrentName);
                } else {
                    noFilesView.setVisibility(View.VISIBLE);
                    loaderView.setVisibility(View.INVISIBLE);
                }
            } else {
                //torrent name
                loadTorrentFiles(source, new LoadCallback() {
                    @Override
                    public void onFailure(String error) {
                        noFilesView.setVisibility(View.VISIBLE);
                        loaderView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoaded(EpisodeEvent[] files, String currentHash) {
                        torrentFiles = files;
                        hash = currentHash;
                        TorrentiumUtils.printDisabledLogBanner("CURHASH " + currentHash);
                        count = torrentFiles.length;
                        if (count > 0) {
                            // The name used for the TMDB search is derived from the source.
                            initialize(TorrentiumUtils.getTorrentName(source));
                        } else {
                            noFilesView.setVisibility(View.VISIBLE);
                            loaderView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }
        //show ads
        final LinearLayout adsContainer = (LinearLayout) findViewById(R.id.ads_container0);
        //if premium, remove ads
        BilladsActivity.checkPurchases(this, new BilladsActivity.PurchaseCheckCallback() {
            @Override
            public void onResult(boolean success) {
                if (!success || BilladsActivity.billingInitialized) {
                    //show ads
                    TorrentiumUtils.printDisabledLogBanner("SHOW ADS");
                    BilladsActivity.loadAdBanner(SelectTorrentActivity.this, adsContainer, "ca-app-pub-0000000000000000/2222222222", "00000000-0000-0000-0000-000000000000", TorrentiumUtils.logEnabled);
                } else {
                    //remove ads
                    TorrentiumUtils.printDisabledLogBanner("REMOVE ADS");
                }
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Result of loadTorrentFiles. onLoaded carries the rows and a hash: "done" for torrent files,
     * or the reply's hash or "" for magnets. onFailure carries an error message.
     */
    public interface LoadCallback {
        void onFailure(String error);

        void onLoaded(EpisodeEvent[] files, String hash);
    }
}
