/*
 * Shows the list of queued downloads, keeps it in a DownloadManager store, and drives each
 * download through an AriaClient and the static AppExitHelper calls. onCreate wires up the views,
 * two dialogs and a Handler-based refresh task. onResume queues any url and title passed in the
 * launching Intent, refreshes once and starts polling, and onPause stops polling. Each refresh
 * reloads the list from the store, starts items that have no gid while AppExitHelper reports
 * nothing running, then turns each started item's status into progress text and saves it.
 * selectedIndex is shared between the list click handler and both dialogs, so the dialogs act on
 * the row tapped last.
 */
package com.evvonia.torrentium;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvonia.torrentium.Fragments.MainMenuFragment;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AppExitHelper;
import unnamed.BaseActivity;
import unnamed.DialogHelper;
import unnamed.DownloadAdapter;
import unnamed.DownloadItem;
import unnamed.DownloadManager;
import unnamed.EventTracker;
import unnamed.AriaClient;
import unnamed.PlayerLauncher;
import unnamed.RootShell;
import unnamed.TorrentiumUtils;

/**
 * Implements MenuCallback only to satisfy the fragment; onMenuSelected has an empty body.
 */
public class DariaActivity extends BaseActivity implements MainMenuFragment.MenuCallback {
    TextView coverView;
    TextView infoText;
    TextView errorText;
    ListView downloadList;
    DownloadAdapter downloadAdapter;
    View loaderView;
    View noResultsView;
    DialogHelper deleteDialog;
    DialogHelper actionDialog;
    /**
     * -1 means no row has been tapped yet; the action dialog does nothing while it stays at -1.
     */
    private int selectedIndex;
    private PlayerLauncher playerHelper;
    /**
     * The notifyNN flags are read from preferences in initSettings, and the notifiedNN flags are
     * reset to false there.
     */
    boolean notify100Enabled, notify80Enabled, notify50Enabled, notify10Enabled;
    boolean notified10, notified50, notified80, notified100;
    private String defaultUrl = "https://openload.co/f/VgSL551QQDo";
    private String defaultFileName = "BigBuckBunny.mp4";
    private String pendingUrl = "", pendingTitle = "", pendingThumb = "", appName = "";
    private String lastDownloadDir = "", lastFilePath = "";
    private String downloadDir = "/storage/emulated/0/";
    private String noticeString = "";
    private boolean root = false;
    ArrayList<DownloadItem> downloads;
    /**
     * Compared with downloads.size() in addDownload: with four stored items, a fifth add shows the
     * too_many_download toast instead.
     */
    final int MAX_DOWNLOADS = 4;
    private Handler handler;
    private Runnable refreshTask;
    /**
     * Milliseconds between two polling refreshes.
     */
    private int refreshDelay = 2000;
    /**
     * Stops startPolling from posting the task twice, and tells refreshTask whether to schedule
     * itself again.
     */
    private boolean polling;
    /**
     * Makes refreshList log and track the opening event once per activity instance.
     */
    private boolean firstRun = true;
    DownloadManager downloadManager;
    AriaClient client;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daria);
        downloadManager = new DownloadManager(DariaActivity.this);
        infoText = findViewById(R.id.info15);
        downloadList = findViewById(R.id.listDownload15);
        // refreshList later replaces this reference with a fresh getAll() result and hands it to
        // the adapter through setItems.
        downloads = downloadManager.getAll();
        downloadAdapter = new DownloadAdapter(this, downloads);
        downloadList.setAdapter(downloadAdapter);
        coverView = findViewById(R.id.cover15);
        coverView.setVisibility(View.INVISIBLE);
        noResultsView = findViewById(R.id.viewNoResults15);
        noResultsView.setVisibility(View.INVISIBLE);
        loaderView = findViewById(R.id.loader15);
        errorText = findViewById(R.id.error15);
        errorText.setText("");

        BilladsActivity.loadAdBanner(DariaActivity.this, (LinearLayout) findViewById(R.id.adsContainer2), "YOUR_AD_UNIT_ID_1", "YOUR_AD_UNIT_ID_2", TorrentiumUtils.logEnabled);

        final ListView listView = findViewById(R.id.listAction15);
        ArrayList<String> actions = new ArrayList<>();
        actions.add(getString(R.string.pause_all));
        actions.add(getString(R.string.delete_all));
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.list_panel_item, actions));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order the actions were added: 0 pauses everything, 1
                // removes everything.
                if (position == 0) {
                    AppExitHelper.pauseAll();
                }
                if (position == 1) {
                    AppExitHelper.removeAll();
                    // Only the store is cleared here; the visible list empties on the next polling
                    // refresh, which reloads from the store.
                    downloadManager.clearAll();
                }
            }
        });
        selectedIndex = -1;
        deleteDialog = new DialogHelper(this, getString(R.string.delete),true);
            // The first button (keep) removes the entry but leaves the file on disk; the second
            // removes the entry and deletes the file.
            deleteDialog.showWithTwoIcons(getString(R.string.delete_file),
                    getString(R.string.keep),
                    R.drawable.ic_no,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DariaActivity.this.removeDownload(selectedIndex, true);
                            dialog.dismiss();
                        }
                    }
                    , getString(R.string.delete),
                    R.drawable.bt_delete,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DariaActivity.this.removeDownload(selectedIndex, false);
                            dialog.dismiss();
                        }
                    }
            );
        //action dialog
        actionDialog = new DialogHelper(this, getString(R.string.action),true);
        // The position of each label in this array is the value of which in the handler below: 0
        // play, 1 resume, 2 pause, 3 delete.
        String[] dialogActions = {getString(R.string.btPlayMedia), getString(R.string.resume),getString(R.string.btPause), getString(R.string.delete)};
        actionDialog.showItems(dialogActions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (selectedIndex > -1) {
                    DownloadItem item = downloads.get(selectedIndex);
                    if (which == 0) {
                        // playerHelper is created in initSettings, which runs later in onCreate
                        // but before any click can reach this handler.
                        startActivity(playerHelper.createIntent(item.path, item.title, "", "",0,0));
                    }
                    if (which == 1) {
                        DariaActivity.this.resumeDownload(item);
                    }
                    if (which == 2) {
                        DariaActivity.this.pauseDownload(item);
                    }
                    if (which == 3) {
                        // The prompt shows the path of the selected row so the user sees which
                        // file the delete choice affects.
                        deleteDialog.setMessage(DariaActivity.this.getString(R.string.delete_file) + " : " + downloads.get(selectedIndex).path + "\n\n" + DariaActivity.this.getString(R.string.keep_file));
                        deleteDialog.show();
                    }
                }
                dialog.dismiss();
            }
        });
        // Tapping a row records its position in selectedIndex before the action dialog opens, so
        // the dialog handlers know which item to use.
        downloadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //action for downloaded item
                selectedIndex = position;
                actionDialog.show();
            }
        });
        // initSettings must run first, because showStorageDetails reads the downloadDir it sets.
        initSettings();
        showStorageDetails();
        // Created on the main thread, so refreshTask and every refresh run there as well.
        handler = new Handler();
        refreshTask = new Runnable() {
            public void run() {
                refreshList();
                // While polling is true the task schedules itself again every refreshDelay; once
                // stopPolling clears the flag, the chain ends after the current run.
                if (polling) {
                    handler.postDelayed(refreshTask, refreshDelay);
                } else {
                    TorrentiumUtils.log("HANDLER STOP");
                    handler.removeCallbacks(refreshTask);
                }
            }
        };
    }

    @Override
    public void onPause() {
        // Polling stops while the screen is hidden, so no refresh touches the views in the
        // background.
        stopPolling();
        super.onPause();
    }

    @Override
    public void onResume() {
        TorrentiumUtils.log("DOWNLOAD home ");
        Intent callingIntent = getIntent();
        // Clears the values left by the last resume, so they never leak into a new add.
        pendingUrl=pendingTitle="";
        pendingThumb= "";
        // Both url and title are required; the optional thumb is passed as the last argument of
        // addDownload.
        if(callingIntent.hasExtra("url") && callingIntent.hasExtra("title")){
            pendingTitle=callingIntent.getStringExtra("title");
            pendingUrl=callingIntent.getStringExtra("url");
            TorrentiumUtils.log("DOWNLOAD title "+pendingTitle);
            if(callingIntent.hasExtra("thumb")){
                pendingThumb=callingIntent.getStringExtra("thumb");
            }
            addDownload(pendingTitle,pendingUrl, pendingThumb);
            // Removing url means that a later resume with the same Intent fails the hasExtra check
            // and does not queue the item again.
            callingIntent.removeExtra("url");
        }
        refreshList();
        startPolling();
        super.onResume();
    }

    @Override
    public void onMenuSelected(String item) {

    }

    public final void initSettings() {
        // permitAll lets the shell, file and client calls that follow run on the main thread
        // without StrictMode stopping them.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        String playerApp = TorrentiumUtils.getStringPreference("download_player", "VLC", DariaActivity.this);
        playerHelper = new PlayerLauncher(playerApp, DariaActivity.this);
        notified100 = notified80 = notified50 = notified10 = false;
        notify10Enabled = TorrentiumUtils.getBooleanPreference("notification10", false, DariaActivity.this);
        notify50Enabled = TorrentiumUtils.getBooleanPreference("notification50", false, DariaActivity.this);
        notify80Enabled = TorrentiumUtils.getBooleanPreference("notification80", false, DariaActivity.this);
        notify100Enabled = TorrentiumUtils.getBooleanPreference("notification100", false, DariaActivity.this);
        pendingTitle = getString(R.string.no_download);
        pendingUrl = getString(R.string.no_url);
        appName = getString(R.string.app_name);
        // Colons in the stored value become slashes, so "storage:Download" turns into
        // "storage/Download".
        downloadDir = TorrentiumUtils.getStringPreference("downloadDir", Environment.getExternalStorageDirectory().getAbsolutePath(), DariaActivity.this).replace(":", "/");
        lastDownloadDir = downloadDir;
        lastFilePath = "";
        // The shell runs with root only when the useRoot preference is set.
        RootShell shell = new RootShell(TorrentiumUtils.getBooleanPreference("useRoot", false, getApplicationContext()));
        shell.chmod("777", downloadDir, false);
        client = new AriaClient(DariaActivity.this, downloadDir,
                TorrentiumUtils.getBooleanPreference("useRoot", false, getApplicationContext()), new AriaClient.StateCallback() {
            @Override
            public void onStatus(int status, JSONObject info) {
                // Status 3 shows the not-running toast and status 4 only logs; other codes are
                // ignored here.
                if (status == 3) {
                    showToast(getString(R.string.daria_not_running));
                }
                if (status == 4) {
                    TorrentiumUtils.log("DARIA is running");
                }
            }
        });
        // The callback ignores found and shows the donate prompt whatever the result.
        BilladsActivity.checkPurchases(DariaActivity.this, new BilladsActivity.PurchaseCheckCallback() {
            @Override
            public void onResult(boolean found) {
                BilladsActivity.showDonateIncite(DariaActivity.this);
            }
        });
    }

    public void showStorageDetails() {
        // Does nothing, because showToast skips an empty notice.
        showToast("");
        if (!downloadDir.isEmpty()) {
            long availableSpace = TorrentiumUtils.StorageUtils.getAvailableSpace(downloadDir);
            // The maxThread value (default 5) is only shown in the info text here.
            int max = TorrentiumUtils.getIntPreference("maxThread", 5, DariaActivity.this);
            String details =  getString(R.string.storage_details,downloadDir, TorrentiumUtils.formatFileSize(availableSpace), max);
            infoText.setText(details);
        }
    }

    public void showToast(String notice) {
        // An empty string is used as "no notice", so callers can pass "" to show nothing.
        if (!notice.isEmpty()) {
            TorrentiumUtils.showCustomToast(DariaActivity.this, notice);
        }
    }

    //add a download to the list
    public void addDownload(String title,String url,String path) {
        TorrentiumUtils.log("DOWNLOAD ADD "+title+" "+url);
        // The limit counts every stored item, finished ones included.
        if (downloads.size() < MAX_DOWNLOADS) {
            // A new item has an empty gid, which is what makes startPendingDownloads pick it up on
            // the next refresh.
            DownloadItem newItem = new DownloadItem("", title, url, "", DownloadItem.STATUS_NEW, 0,path);
            // The item is not added to downloads here; it appears once refreshList reloads the
            // store.
            if (!downloadManager.addItem(newItem)) {
                showToast(getString(R.string.not_add_download));
            }
        } else {
            showToast(getString(R.string.too_many_download));
        }
    }

    public void removeDownload(int index, boolean keepFile) {
        // Skips an index past the end of the list, for example when the store has shrunk since the
        // row was tapped.
        if (downloads.size() > index) {
            DownloadItem item = downloads.remove(index);
            downloadManager.removeItem(item.url);
            // Only items that have been started have a gid known to AppExitHelper.
            if (!item.gid.isEmpty()) {
                AppExitHelper.remove(item.gid);
            }
            if (!item.path.isEmpty() && !keepFile) {
                File f = new File(item.path);
                // Besides the file itself, the side files with the .aria2 and .srt suffixes are
                // deleted.
                if (f.isFile()) {
                    RootShell shell = new RootShell(TorrentiumUtils.getBooleanPreference("useRoot", false, getApplicationContext()));
                    shell.delete(item.path, false);
                    shell.delete(item.path + ".aria2", false);
                    shell.delete(item.path + ".srt", false);
                }
            }
        }
    }

    public void startPendingDownloads() {
        int c = downloads.size();
        if (c > 0) {
            for (int i = 0; i < c; i++) {
                DownloadItem item = downloads.get(i);
                // An item is started only when it has no gid and AppExitHelper reports zero
                // running downloads.
                if (item.gid.isEmpty() && AppExitHelper.getRunningCount() == 0) {
                    TorrentiumUtils.log("NEW DOWNLOAD " + item.title);
                    // The index is captured so the callback writes the updated item back into the
                    // slot it came from.
                    final int downloadIndex = i;
                    client.startDownload(item.url, new AriaClient.StateCallback() {
                        @Override
                        public void onStatus(int status, JSONObject info) {
                            TorrentiumUtils.log("DARIA STATE " + status);
                            // Status 8 marks the item failed; the item is still saved below.
                            if(status == 8) {
                                item.statusText ="failed";
                            }
                            if(status == 7) {
                                try {
                                    // For status 7, result becomes the gid and path the file path;
                                    // if either key is missing, the exception is swallowed and gid
                                    // stays empty, so the item is tried again on a later refresh.
                                    item.gid = info.getString("result");
                                    item.path = info.getString("path");
                                    TorrentiumUtils.log("REFRESH " + item.title + " " + item.gid);
                                } catch (Exception ignored) {
                                }
                            }
                            // Every callback saves the item, whatever its status.
                            downloadManager.updateItem(item);
                            downloads.set(downloadIndex, item);
                        }
                    });

                }
            }
        }
    }

    public void refreshList() {
        int c;
        // The empty view is hidden first and shown again only if the reloaded list is empty.
        noResultsView.setVisibility(View.INVISIBLE);
        downloads = downloadManager.getAll();
        c = downloads.size();
        if (c == 0) {
            noResultsView.setVisibility(View.VISIBLE);
        } else {
            // Pending items are started before stats are read, so updateStats can query any gid
            // already set.
            startPendingDownloads();
            updateStats();
        }
        downloadAdapter.setItems(downloads);
        downloadAdapter.notifyDataSetChanged();
        if (firstRun) {
            // Logs how many items were in the list at the first refresh.
            logEvent("download", "max_count=" + downloads.size());
            EventTracker tracker = new EventTracker(DariaActivity.this);
            if (c > 0) {
                tracker.track("download_item");
            }
            firstRun = false;
        }
    }

    public void pauseDownload(DownloadItem item) {
        AppExitHelper.pause(item.gid);
    }

    public void resumeDownload(DownloadItem item) {
        JSONObject state;
        // A null status means AppExitHelper no longer knows this gid; clearing the gid and saving
        // lets startPendingDownloads restart the item from its url.
        state = AppExitHelper.getStatus(item.gid);
        if (state != null) {
            AppExitHelper.resume(item.gid);
        } else {
            item.gid = "";
            downloadManager.updateItem(item);
        }
    }

    public void startPolling() {
        if (!polling) {
            TorrentiumUtils.log("HANDLER START");
            polling = true;
            handler.postDelayed(refreshTask, refreshDelay);
        }
    }

    public void stopPolling() {
        TorrentiumUtils.log("HANDLER STOP");
        polling = false;
        handler.removeCallbacks(refreshTask);
    }

    public DownloadItem applyStatus(JSONObject status, DownloadItem item) {
        try {
            String state = status.getString("status");
            String error = status.optString("errorCode");
            long c = status.getLong("completedLength");
            long t = status.getLong("totalLength");
            long speed = status.getLong("downloadSpeed");
            item.statusText = state;
            // For example, 50 MB done of 200 MB gives 0.25, shown as 25%; when both lengths are 0
            // the ratio is NaN and rounds to 0%.
            double progress = (double) c / t;
            if (speed > 0) {
                // The remaining time is (total - done) / speed in seconds: 150 MB left at 1 MB/s
                // gives 150 s, formatted as hours, minutes and seconds.
                item.statusText += " - " + Math.round(100 * progress) + "%" + " - " + TorrentiumUtils.formatFileSize(c) + "/" + TorrentiumUtils.formatFileSize(t) + "\n" + TorrentiumUtils.formatFileSize(speed) + "/s" + " - " + TorrentiumUtils.DurationFormatter.formatDuration(Math.round((double) (t - c) / speed), TorrentiumUtils.DurationFormatter.HOURS_MINUTES_SECONDS_FORMAT,true);
                item.progress = (int)Math.round(100 * progress);
                TorrentiumUtils.log("progress "+item.progress);
            } else {
                item.progress = (int)Math.round(100 * progress);
                item.statusText = state + " - " + Math.round(100 * progress) + "%";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any missing or invalid key leaves the item showing "connecting", with progress
            // unchanged if the failure came before it was set.
            item.statusText = "connecting";
        }
        return item;
    }

    public void updateStats() {
        DownloadItem item;
        int c = downloads.size();
        JSONObject status;
        if (c > 0) {
            for (int i = 0; i < c; i++) {
                item = downloads.get(i);
                // Items without a gid have not started and keep the text they already have.
                if (!item.gid.isEmpty()) {
                    status = AppExitHelper.getStatus(item.gid);
                    if (status != null) {
                        item = applyStatus(status, item);
                        TorrentiumUtils.log("STATS " + item.statusText);
                        downloadManager.updateItem(item);
                        downloads.set(i, item);
                    } else {
                        // An unknown gid below 100% is marked waiting, and resumeDownload clears
                        // its gid so it gets started again.
                        if (item.progress < 100) {
                            item.statusText = "waiting";
                            downloads.set(i, item);
                            resumeDownload(item);
                        } else {
                            // This text is set only in memory; it is not saved through
                            // downloadManager.
                            item.statusText = "Completed";
                        }
                    }
                }
            }
        }
    }
}
