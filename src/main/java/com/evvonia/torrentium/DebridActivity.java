/*
 * Shows the signed-in debrid account's details and a list of its remote torrents, and lets the
 * user open finished ones or delete them. onResume calls connectDebrid, which logs in and loads
 * user info only until userInfoLoaded is set, then calls loadTorrents. loadTorrents fills the
 * shared torrents list that the adapter displays. A side panel offers refresh and logout. Tapping
 * a row stores its position in selectedIndex and shows the action dialog, which reads that index.
 * The loader, no-results and cover views are toggled so one of them reflects the current state.
 */
package com.evvonia.torrentium;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvonia.torrentium.Fragments.MainMenuFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.RemoteTorrent;
import unnamed.RemoteTorrentAdapter;
import unnamed.DialogHelper;
import unnamed.TorrentiumUtils;
import unnamed.BaseActivity;
import unnamed.TorrentiumDebridClient;

public class DebridActivity extends BaseActivity implements MainMenuFragment.MenuCallback{

    public TorrentiumDebridClient debridClient;
    public TextView userInfoView;
    public TextView coverView;
    public View noResultsView;
    public View loaderView;
    public ListView listView;

    /**
     * Shared with torrentAdapter and filled by loadTorrents; the action dialog indexes into it by
     * selectedIndex, so its order must match the rows shown.
     */
    public ArrayList<RemoteTorrent> torrents;
    public RemoteTorrentAdapter torrentAdapter;

    /**
     * Passed to debridClient.listTorrents as the row limit for each load.
     */
    public final int resultLimit = 20;
    /**
     * Set by the list click listener and read by the action dialog; -1 means no row chosen.
     */
    public int selectedIndex;
    public DialogHelper actionDialog;

    // set once the user info has been loaded after login
    public boolean userInfoLoaded = false;
    public boolean loggedIn = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debrid);
        debridClient = new TorrentiumDebridClient(this);
        userInfoView = findViewById(R.id.userInfo13);
        coverView = findViewById(R.id.cover13);
        coverView.setVisibility(View.INVISIBLE);
        noResultsView = findViewById(R.id.viewNoResults13);
        noResultsView.setVisibility(View.INVISIBLE);
        listView = findViewById(R.id.listTorrent13);
        loaderView = findViewById(R.id.loader13);
        loaderView.setVisibility(View.VISIBLE);

        final LinearLayout adsContainer = findViewById(R.id.adsContainer3);

        BilladsActivity.checkPurchases(this, new BilladsActivity.PurchaseCheckCallback(){

            @Override
            public void onResult(boolean purchased) {
                // Shows the donate prompt and the ad banner when the purchase check fails, or
                // whenever billing is initialized; otherwise only logs.
                if (!purchased || BilladsActivity.billingInitialized) {
                    BilladsActivity.showDonateIncite(DebridActivity.this);
                    TorrentiumUtils.printDisabledLogBanner("SHOW ADS");
                    BilladsActivity.loadAdBanner(DebridActivity.this, adsContainer, "YOUR_AD_UNIT_ID", "YOUR_AD_APP_ID", TorrentiumUtils.testAdsEnabled);
                } else {
                    TorrentiumUtils.printDisabledLogBanner("REMOVE ADS");
                }
            }
        });
        final ListView appNavigationList = findViewById(R.id.listAction13);
        ArrayList<String> appActionList = new ArrayList<>();
        appActionList.add(getString(R.string.refresh));
        appActionList.add(getString(R.string.logout_real));
        ArrayAdapter<String> appAdapter = new ArrayAdapter<>(this, R.layout.list_panel_item, appActionList);
        appNavigationList.setAdapter(appAdapter);
        appNavigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is refresh and 1 is logout, matching the order the two strings were
                // added to appActionList.
                if(position == 0){
                    torrents.clear();
                    loadTorrents();
                }
                if(position == 1){
                    debridClient.logout();
                    // After logout the activity closes instead of returning to the login flow.
                    DebridActivity.this.finish();
                }
            }
        });

        // Starts at -1 so the dialog callback does nothing until a row has been tapped.
        selectedIndex = -1;
        //action dialog for the selected torrent
        String[] actions = {
                getString(R.string.open),
                getString(R.string.delete)
        };
        actionDialog = new DialogHelper(this, getString(R.string.action), true);
        actionDialog.showItems(actions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                // Guards against the dialog firing before any row was selected.
                if(selectedIndex >-1){
                    RemoteTorrent selectedTorrent = torrents.get(selectedIndex);
                    // Open is ignored unless the torrent reports progress 100, so unfinished
                    // downloads cannot be opened.
                    if(index == 0 && selectedTorrent.progress == 100){
                        openTorrent(selectedTorrent.filename, selectedTorrent.links);
                    }
                    if(index == 1){
                        // Removes the row locally before asking the client to delete it, so the
                        // list updates without a reload.
                        torrents.remove(selectedIndex);
                        deleteTorrent(selectedTorrent.id);
                    }
                }
                dialog.dismiss();
            }
        });

        torrents = new ArrayList<RemoteTorrent>();
        torrentAdapter = new RemoteTorrentAdapter(this, torrents);
        listView.setAdapter(torrentAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex=position;
                actionDialog.show();
            }
        });
    }

    @Override
    public void onMenuSelected(String key) {
        //do nothing
    }

    @Override
    public void onResume() {
        super.onResume();
        connectDebrid();
    }

    public void connectDebrid(){
        noResultsView.setVisibility(View.INVISIBLE);
        loaderView.setVisibility(View.VISIBLE);
        coverView.setVisibility(View.INVISIBLE);
        // Login and user info run only until userInfoLoaded is set; later resumes just reload the
        // torrent list.
        if(userInfoLoaded){
            loadTorrents();
        }
        else {
            debridClient.login(new TorrentiumDebridClient.ResponseCallback() {

                @Override
                public void onSuccess(JSONObject params) {
                    TorrentiumUtils.printDisabledLogBanner("REALDEBRID Login");
                    // Set on login success even if the user info request that follows fails.
                    loggedIn = true;
                    debridClient.getUserInfo(new TorrentiumDebridClient.ResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject params) {
                            try {
                                TorrentiumUtils.printDisabledLogBanner(params.toString());
                                int daysPremium = params.getInt("premium");
                                String days = "";
                                String premium = getString(R.string.no);
                                if(daysPremium > 0){
                                    premium = getString(R.string.yes);
                                    // The premium value is treated as seconds and cut to whole
                                    // days by integer division, e.g. 172800 / 3600 / 24 = 2,
                                    // giving "2" plus the plural days string; a positive value
                                    // under one day gives 0.
                                    days = Math.round(daysPremium/3600/24) + " " + getResources().getQuantityString(R.plurals.days, Math.round(daysPremium/3600/24));
                                }
                                String infoText = getString(R.string.realdebrid_details, params.getString("username"), premium, days);
                                coverView.setVisibility(View.INVISIBLE);
                                userInfoView.setText(infoText);
                                userInfoLoaded=true;
                                // Torrents load only after user info parsed, so a login or user
                                // info error leaves the cover showing and no list.
                                loadTorrents();
                            }
                            catch (Exception e){
                                showError(e.getMessage());
                            }
                        }

                        @Override
                        public void onError(String e) {
                            showError(e);
                        }
                    });
                }

                @Override
                public void onError(String e) {
                    showError(e);
                }
            }, true);
        }
    }

    public void loadTorrents(){

        noResultsView.setVisibility(View.INVISIBLE);
        coverView.setVisibility(View.INVISIBLE);
        // Clearing and notifying first empties the visible list while the loader spins.
        torrents.clear();
        torrentAdapter.notifyDataSetChanged();
        loaderView.setVisibility(View.VISIBLE);

        debridClient.listTorrents(resultLimit, new TorrentiumDebridClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject params) {
                try {
                    JSONArray data = params.getJSONArray("results");
                    TorrentiumUtils.printDisabledLogBanner(data.toString(4));
                    int torrentCount = data.length();
                    // An empty results array is handled like a failure, showing the no-results
                    // view.
                    if (torrentCount>0){
                        torrents.clear();
                        for (int i=0;torrentCount>i;i++){
                            JSONObject row = data.getJSONObject(i);
                            // Rows without a links array, or with an empty one, keep a zero-length
                            // array rather than null.
                            String[] links = new String[0];
                            if(row.has("links")){
                                JSONArray linkArray = row.getJSONArray("links");
                                if(linkArray.length()>0) {
                                    links = new String[linkArray.length()];
                                    for (int j= 0; linkArray.length()>j ; j++){
                                        links[j] = linkArray.getString(j);
                                    }
                                }
                            }
                            // Missing speed or seeders become -1; id, filename, progress and
                            // status are required, and a missing one throws into the catch below.
                            torrents.add(new RemoteTorrent(row.getString("id"), row.getString("filename"), row.getInt("progress"), row.getString("status"), links, row.has("speed") ? row.getInt("speed") : -1, row.has("seeders") ? row.getInt("seeders") : -1));
                        }
                        torrentAdapter.setTorrents(torrents);
                        torrentAdapter.notifyDataSetChanged();
                        noResultsView.setVisibility(View.INVISIBLE);
                        loaderView.setVisibility(View.INVISIBLE);
                    } else {
                        onError("no result");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse failure also shows the no-results view instead of the error cover.
                    onError("no result");
                }
            }

            @Override
            public void onError(String e) {
                TorrentiumUtils.printDisabledLogBanner("REMOTE TORRENT error");
                // Rebinds whatever torrents holds; after the clear in loadTorrents it is normally
                // empty.
                torrentAdapter.setTorrents(torrents);
                torrentAdapter.notifyDataSetChanged();
                noResultsView.setVisibility(View.VISIBLE);
                loaderView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Expects the caller to have removed the row from torrents already; the adapter is refreshed
     * from that list right away.
     */
    public void deleteTorrent(String id){
        debridClient.deleteTorrent(id);
        torrentAdapter.setTorrents(torrents);
        torrentAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the cover with the error text in place of the loader.
     */
    public void showError(String error){
        TorrentiumUtils.printDisabledLogBanner(error);
        // The passed text is only logged; the cover always shows the generic something_went_wrong
        // string.
        coverView.setText(getString(R.string.something_went_wrong));
        coverView.setVisibility(View.VISIBLE);
        loaderView.setVisibility(View.INVISIBLE);
    }

    public void openTorrent(String title, String[] links){
        Intent intent = new Intent(getApplicationContext(), SelectTorrentActivity.class);
        intent.putExtra("title", title);
        // The links array goes to SelectTorrentActivity unchanged; title fills both title and
        // name.
        intent.putExtra("links", links);
        intent.putExtra("name", title);
        intent.putExtra("poster", "");
        // Index and max are -1 and the poster is empty, since a remote torrent has no such data.
        intent.putExtra("index", -1);
        intent.putExtra("max", -1);
        startActivity(intent);
    }

}
