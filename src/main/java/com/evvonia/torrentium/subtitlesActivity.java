/*
 * Lets the user search subtitles for a cleaned file name and, when a target path was passed,
 * download one by tapping it. onCreate cleans the name, derives the srt path and starts
 * searchSubtitles, which builds a new SearchTask. The task reports start, results or failure
 * through a listener that updates the shared subtitles list and the views. The item click handler
 * reads the task's state field, so a download starts only when no search or download is running.
 * Download outcomes come back through onDownloadStatus, which shows the progress dialog or closes
 * the activity with a result.
 */
package com.evvonia.torrentium;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;

import androidx.appcompat.app.ActionBar;
import unnamed.TorrentiumUtils;
import unnamed.SubtitleSearchListener;
import unnamed.SubtitleItem;
import unnamed.SubtitleListAdapter;
import unnamed.SubtitleDownloader;
import unnamed.SearchUrlBuilder;
import unnamed.BaseActivity;

/**
 * Searches subtitles for a file name. When an srt path was passed, it downloads the chosen one
 * there and always ends with RESULT_FIRST_USER.
 */
public class subtitlesActivity extends BaseActivity {
    /**
     * Points at the latest task; back, stop and destroy cancel this one.
     */
    public SearchTask searchTask;
    public ProgressDialog downloadDialog;

    public ArrayList<SubtitleItem> subtitles;
    public SubtitleListAdapter subtitleAdapter;
    public ListView listView;
    public View loaderView, noResultsView;
    public final boolean searchEnabled  = false;
    public String fileName = "";
    /**
     * Stays empty unless both a file name and srtFilePath were given. While it is empty, tapping a
     * list item does nothing.
     */
    public String srtPath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subtitles);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        downloadDialog = new ProgressDialog(this);
        downloadDialog.setMessage(getString(R.string.downloading_subtitle));
        downloadDialog.setCancelable(false);
        downloadDialog.setIndeterminate(true);


        listView = findViewById(R.id.subtitlesListView);
        loaderView = findViewById(R.id.subtitlesLoader);
        noResultsView = findViewById(R.id.viewNoResults);
        loaderView.setVisibility(View.INVISIBLE);
        Intent intent = getIntent();

        if (intent.hasExtra("filename")) {
            // Diacritics, then quotes, then the extension are removed, and the rest is
            // URL-decoded, so Film%20Name.mkv becomes Film Name. Decoding also turns + into a
            // space.
            fileName = TorrentiumUtils.StringUtils.removeExtension(TorrentiumUtils.StringUtils.removeQuotes(TorrentiumUtils.StringUtils.removeDiacritics(intent.getStringExtra("filename"))));
            try {
                fileName = URLDecoder.decode(fileName,"UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.setTitle(fileName);

            TorrentiumUtils.printDisabledLogBanner("SUBTITLES "+fileName);
        }
        if (!fileName.isEmpty() && intent.hasExtra("srtFilePath")) {
            srtPath = intent.getStringExtra("srtFilePath");
            // Any extension is replaced with .srt, so a path ending in movie.mkv gives movie.srt
            // beside it.
            srtPath = TorrentiumUtils.StringUtils.removeExtension(srtPath) + ".srt";
            TorrentiumUtils.printDisabledLogBanner("SUBTITLES PATH "+srtPath);
        }
        if(!srtPath.isEmpty()) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TorrentiumUtils.printDisabledLogBanner("listview item found" + position);
                    // Downloads only when results are shown and the task is idle in state 0, so
                    // taps during a search or download are ignored. The list position is also used
                    // as the subtitle's id for the downloader.
                    if (subtitles.size() > 0 && searchTask.state == 0) {
                        TorrentiumUtils.printDisabledLogBanner("Subs found" + position);
                        TorrentiumUtils.printDisabledLogBanner(srtPath);
                        searchTask.downloadSubtitle(position, srtPath);
                    }
                }
            });
        }

        // The adapter wraps this same list, so the listener edits it in place and then notifies
        // the adapter.
        subtitles = new ArrayList<SubtitleItem>();
        subtitleAdapter = new SubtitleListAdapter(this, subtitles);
        listView.setAdapter(subtitleAdapter);
        searchSubtitles(fileName);


        BilladsActivity.checkPurchases(this, new BilladsActivity.PurchaseCheckCallback() {
            @Override
            public void onResult(boolean isAdFree) {
                BilladsActivity.showDonateIncite(subtitlesActivity.this);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the options menu from XML
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.subtitles, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem menuItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) menuItem.getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Prefill the query with the file name
        searchView.setQuery(fileName, false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // The submitted text replaces fileName, which doInBackground reads for the search.
                fileName = query;
                searchSubtitles(fileName);
                searchView.clearFocus();
                return false;
            }
        });
        return true;
    }

    public void searchSubtitles(String query) {
        TorrentiumUtils.printDisabledLogBanner("SEARCH");
        // The language preferences default to fre and eng. The base URL goes into
        // SearchUrlBuilder's static field before the task is built.
        String favoriteLang = TorrentiumUtils.getStringPreference("subtitleFavorite","fre",this);
        String altLang = TorrentiumUtils.getStringPreference("subtitleAlt","eng",this);
        SearchUrlBuilder.baseUrl = TorrentiumUtils.getStringPreference("opensubtitles_url", SearchUrlBuilder.DEFAULT_BASE_URL, this);

        searchTask = new SearchTask(query,favoriteLang,altLang, new SubtitleSearchListener() {
            @Override
            public void onFailed(String errorMsg) {
                loaderView.setVisibility(View.INVISIBLE);
                noResultsView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStarted() {
                subtitles.clear();
                subtitleAdapter.notifyDataSetChanged();
                loaderView.setVisibility(View.VISIBLE);
                noResultsView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onResults(SubtitleItem[] list) {
                subtitles.clear();
                subtitles.addAll(Arrays.asList(list));
                loaderView.setVisibility(View.INVISIBLE);
                subtitleAdapter.notifyDataSetChanged();

            }
        });

        // Runs onPreExecute at once on the UI thread, which clears the list and shows the loader.
        searchTask.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancelling makes onCancelled report a failure only if the task was not idle.
        searchTask.cancel(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        searchTask.cancel(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        searchTask.cancel(true);
    }


    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker. The
     * state goes 1, 3, 2, 0 during a search and 4 to 0 during a download.
     */
    public class SearchTask extends AsyncTask<Void, Void, Void> {
        public SubtitleSearchListener listener;
        public SubtitleDownloader downloader;
        public SubtitleItem[] results;
        public String query;
        public int state;
        public String favoriteLang;
        public String altLang;

        //STATES
        //0 : finished or cancelled
        //1 : startup
        //2 : delivering results
        //3 : searching
        //4 : downloading a subtitle
        public SearchTask(String query, String favoriteLang, String altLang, SubtitleSearchListener listener) {

            this.query = query;
            this.favoriteLang = favoriteLang;
            this.altLang = altLang;
            this.listener = listener;
            state = 0;

            TorrentiumUtils.printDisabledLogBanner("SUBS");
            // The downloader gets both languages, the app's files directory and the useRoot
            // preference, which defaults to false.
            downloader = new SubtitleDownloader(favoriteLang,altLang,subtitlesActivity.this.getFilesDir().getAbsolutePath(),TorrentiumUtils.getBooleanPreference("useRoot",false,subtitlesActivity.this.getApplicationContext()));

        }


        /**
         * Sets state 4 at once so that the click handler ignores further taps. The downloader's
         * callbacks set it back to 0 and pass started, downloaded or failed to onDownloadStatus.
         */
        public void downloadSubtitle(int id, String path) {

            state = 4;
            downloader.downloadSubtitle(id, path, new SubtitleDownloader.SubtitleListener() {
                @Override
                public void onSuccess(String message) {
                    TorrentiumUtils.printDisabledLogBanner("Download subtitles completed : "+message);
                    state = 0;
                    subtitlesActivity.this.onDownloadStatus("downloaded");
                }

                @Override
                public void onError(String error) {
                    state = 0;
                    subtitlesActivity.this.onDownloadStatus("failed");
                }

                @Override
                public void onStart() {
                    TorrentiumUtils.printDisabledLogBanner("Download subtitles start");
                    state = 4;
                    subtitlesActivity.this.onDownloadStatus("started");
                }
            });

        }

        @Override
        public Void doInBackground(Void... params) {

            TorrentiumUtils.printDisabledLogBanner("UpdateListTask DO");
            state = 3;
            // Reads the activity's fileName, not this task's query. Both callers pass fileName, so
            // they match. onCreate already removed the extension, so the name is searched as it
            // is; the second check skips names that would be empty without their last dot part.
            if(!fileName.isEmpty()) {
                if (!TorrentiumUtils.StringUtils.removeExtension(fileName).isEmpty()) {
                    TorrentiumUtils.printDisabledLogBanner("Subtitles " + fileName);
                    // The external storage root is passed along with the name for the search.
                    results = downloader.getSubtitles(fileName, Environment.getExternalStorageDirectory().getAbsolutePath());
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void param) {
            super.onPostExecute(param);
            state = 2;
            TorrentiumUtils.printDisabledLogBanner("UpdateListTask POST");
            // A null result, as when the name checks above skipped the search, and an empty array
            // both end in onFailed with no_result, which shows the no-results view.
            if(results != null && results.length > 0) {
                TorrentiumUtils.printDisabledLogBanner("SUBTITLES "+results.length);
                listener.onResults(results);
            } else {
                listener.onFailed("no_result");
            }

            // Back to idle, so a tapped item can start a download.
            state = 0;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            TorrentiumUtils.printDisabledLogBanner("UpdateListTask cancelled");

            // A task already back in state 0 cancels silently; otherwise the listener hides the
            // loader and shows the no-results view.
            if(state != 0)
                listener.onFailed("cancel");
            state = 0;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            state = 1;
            listener.onStarted();
        }
    }

    /**
     * Both "downloaded" and "failed" finish with RESULT_FIRST_USER. Only the success intent carries
     * "downloaded"=true and "subtitlePath", so callers must check the extra, not the code.
     */
    public void onDownloadStatus(String status) {
        // started only shows the dialog; downloaded and failed both dismiss it and finish the
        // activity.
        if(status.equals("started")) {
            downloadDialog.show();
        }

        Intent intent = new Intent();

        if(status.equals("downloaded")) {

            intent.putExtra("downloaded",true);
            intent.putExtra("subtitlePath",srtPath);
            downloadDialog.dismiss();
            TorrentiumUtils.showCustomToast(getApplicationContext(),"Subtitle downloaded");
            setResult(RESULT_FIRST_USER, intent);
            finish();
        }
        if(status.equals("failed")) {
            downloadDialog.dismiss();
            TorrentiumUtils.showCustomToast(getApplicationContext(),"Download failed");
            setResult(RESULT_FIRST_USER, intent);
            finish();
        }

    }

}
