/*
 * Shows the details of one movie or TV show fetched through TmdbClient, with a list of provider
 * links the user can open, delete or add. onCreate reads the id and the TV flag from the intent,
 * fills the link list, then calls loadTrending, which resets torrentInfo and starts the request.
 * Its callback fills torrentInfo from the JSON and calls updateDetails, which renders it and
 * reloads the links for the title. The click handlers look up providers by list position, so each
 * reload sets providers and the adapter's items together. addProviderLink and the long-press
 * delete also reload by torrentInfo.title, so they expect loadTrending to have run.
 */
package com.evvonia.torrentium;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.TorrentiumUtils;
import unnamed.TmdbClient;
import unnamed.ProviderLink;
import unnamed.ProviderLinkAdapter;
import unnamed.ProviderLinkStore;
import unnamed.BaseActivity;
import unnamed.EventTracker;

public class TrendingActivity extends BaseActivity {

    public ImageButton btnBack;
    public Button addLinkButton;

    public SimpleDraweeView poster;
    public TextView title, description;
    public View loader,noFiles;
    public LinearLayout tagsLayout;
    /**
     * Replaced by loadTrending before each request. The callback fills it, and updateDetails,
     * addProviderLink and the long-press handler read its title.
     */
    public TorrentInfo torrentInfo;
    public int id;
    public boolean isTvShow;
    public TmdbClient apiClient;
    public ListView listLinks;
    public Tags tags;
    public ProviderLinkAdapter providerAdapter;
    public ProviderLinkStore linkDb;
    public ProviderLink[] providers;
    public Dialog addLinkDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trending);
        poster = findViewById(R.id.poster12);
        title = findViewById(R.id.title12);
        title.setText("");
        description = findViewById(R.id.description12);
        description.setText("");

        loader = findViewById(R.id.loader12);
        loader.setVisibility(View.VISIBLE);
        tagsLayout = findViewById(R.id.tags12);
        addLinkButton = findViewById(R.id.button_add_link);

        btnBack = findViewById(R.id.button_back12);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        noFiles = findViewById(R.id.viewNoFiles12);

        listLinks = findViewById(R.id.listLink12);
        listLinks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The link's query is put into its stored format string through String.format, so
                // a format holding one %s gets the query there. The result is then opened by
                // openUrl.
                openUrl(String.format(providers[position].urlFormat,providers[position].query));
            }
        });
        listLinks.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Deletes by the link's stored id, then reloads the links for the current title so
                // that position lookups match the list on screen again.
                linkDb.deleteLink(providers[position].id);
                providers = linkDb.getLinks(torrentInfo.title);
                providerAdapter.setItems(providers);
                providerAdapter.notifyDataSetChanged();
                TorrentiumUtils.showCustomToast(TrendingActivity.this,"Provider link deleted");
                return true;
            }
        });
        addLinkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // addLinkDialog is created further down in onCreate. A click can only arrive after
                // onCreate returns, so the dialog is set by then.
                addLinkDialog.show();

            }
        });

        addLinkDialog = new Dialog(this);
        addLinkDialog.setContentView(R.layout.dialog_add_provider_link);
        // A transparent window background lets the dialog layout's own background show instead of
        // the default frame.
        addLinkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The dialog takes 70% of the screen width and 82% of its height, cut to whole pixels: a
        // 1080 x 1920 screen gives 756 x 1574.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.7);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.82);
        addLinkDialog.getWindow().setLayout(width, height);
        addLinkDialog.setCancelable(true);
        addLinkDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        Button bAdd = addLinkDialog.findViewById(R.id.button_add12);
        bAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tName = addLinkDialog.findViewById(R.id.providerName);
                TextView tURL = addLinkDialog.findViewById(R.id.providerURL);
                String name = tName.getText().toString();
                String url = tURL.getText().toString();

                // The dialog closes only when the link was stored. On a bad name or URL it stays
                // open and keeps the user's text.
                if(TrendingActivity.this.addProviderLink(name,url)) {
                    addLinkDialog.dismiss();
                }
            }
        });
        Button bCancel = addLinkDialog.findViewById(R.id.button_cancel12);
        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLinkDialog.cancel();
            }
        });

        // Read the id from the intent
        Intent intent = getIntent();
        // Defaults set before the intent is read; -1 marks that no id was given.
        id = -1;
        isTvShow = false;

        // Initialize API client, link store and tags
        apiClient = new TmdbClient(this);
        linkDb = new ProviderLinkStore(this);
        tags = new Tags(this);


        if (intent != null) {
            if (intent.hasExtra("id")) {
                id = intent.getIntExtra("id", -1);
                TorrentiumUtils.printDisabledLogBanner("TRENDING id : "+id);
            }
            if (intent.hasExtra("isTvShow")) {
                isTvShow = intent.getBooleanExtra("isTvShow", false);
                TorrentiumUtils.printDisabledLogBanner("TRENDING isTvShow : "+isTvShow );
            }
            // A non-empty data string takes priority over the extras and always means a movie. It
            // must be a plain decimal id for parseInt.
            if (intent.getDataString() != null && !intent.getDataString().isEmpty()) {
                TorrentiumUtils.printDisabledLogBanner("data " + intent.getDataString());
                id = Integer.parseInt(intent.getDataString());
                isTvShow = false;
            }
        }
        // When neither the extras nor the data gave an id, the fixed id 46648 is loaded as a TV
        // show.
        if(id == -1) {
            id = 46648;
            isTvShow = true;
        }
        if(id == -1){
            noFiles.setVisibility(View.VISIBLE);
            loader.setVisibility(View.INVISIBLE);
        } else {

            // The first list holds the links for an empty title. updateDetails replaces it with
            // the links for the loaded title.
            providers = linkDb.getLinks("");
            TorrentiumUtils.printDisabledLogBanner("PROVIDERS "+providers.length);
            providerAdapter = new ProviderLinkAdapter(this, providers);
            listLinks.setAdapter(providerAdapter);

            loadTrending(id, isTvShow);
            EventTracker et = new EventTracker(this);
            et.logEvent("select_trending");
        }

        listLinks.requestFocus();
        // The callback shows the donate prompt whatever the value of isAdFree.
        BilladsActivity.checkPurchases(this, new BilladsActivity.PurchaseCheckCallback() {
            @Override
            public void onResult(boolean isAdFree) {
                BilladsActivity.showDonateIncite(TrendingActivity.this);
            }
        });
    }

    /**
     * Returns true only when the link was stored. new URL checks only the URL's syntax and throws
     * on a malformed one, which the catch turns into the wrong-URL toast. The URL is checked
     * before the name, so a bad URL with an empty name shows only the URL message.
     */
    public boolean addProviderLink(String name, String  url) {
        TorrentiumUtils.printDisabledLogBanner("ADDLINK "+name+" "+url);

        try {
            URL u = new URL(url);

            if(!name.isEmpty()) {
                linkDb.addLink(name,url);
                addLinkDialog.dismiss();
                // Reloads by torrentInfo.title, so torrentInfo must already exist; loadTrending
                // creates it from onCreate.
                providers = linkDb.getLinks(torrentInfo.title);
                providerAdapter.setItems(providers);
                providerAdapter.notifyDataSetChanged();
                TorrentiumUtils.showCustomToast(TrendingActivity.this,getString(R.string.provider_toast));
                return true;
            }
            else {
                TorrentiumUtils.showCustomToast(TrendingActivity.this,getString(R.string.provider_name_empty));
                return false;
            }

        } catch (Exception e) {
            TorrentiumUtils.showCustomToast(TrendingActivity.this,getString(R.string.provider_url_wrong));
            return false;
        }
    }

    public void openUrl(String url) {
        TorrentiumUtils.printDisabledLogBanner(url);

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        this.startActivity(browserIntent);
    }

    /**
     * The request uses the activity's id field, not the id parameter; onCreate passes the same
     * value, so the two agree. Any field missing from the JSON keeps the default set below.
     */
    public final void loadTrending(final int id, boolean isTvShow) {
        TorrentiumUtils.printDisabledLogBanner("TRENDING id "+id+" tv"+isTvShow);

        TmdbClient.TmdbCallback callback = new TmdbClient.TmdbCallback() {
            @Override
            public void onError(String errorMsg) {
                updateDetails();
                loader.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onSuccess(JSONObject result) {
                try {

                    // The poster URL is the client's image base, then the size w780, then the
                    // path, so a path /abc.jpg gives the base followed by w780/abc.jpg.
                    if(result.has("poster_path")) {
                        torrentInfo.urlPoster = apiClient.imageBaseUrl+"w780" + result.getString("poster_path");
                    }
                    // TV results carry original_name and movies carry original_title. When both
                    // are present, original_title is read second and wins.
                    if (result.has("original_name")) {
                        torrentInfo.title = result.getString("original_name");
                    }
                    if (result.has("original_title")) {
                        torrentInfo.title = result.getString("original_title");
                    }
                    if (result.has("overview")) {
                        torrentInfo.summary = result.getString("overview");
                    }
                    if (result.has("vote_average")) {
                        // The value is read as a string and then parsed, so a numeric JSON value
                        // such as 7.4 becomes the float 7.4.
                        torrentInfo.note = Float.parseFloat(result.getString("vote_average"));
                    }
                    if (result.has("release_date") && !result.getString("release_date").isEmpty()) {
                        // The year is the first four characters, e.g. "2019-05-03" gives 2019. An
                        // empty date leaves the year unset.
                        torrentInfo.year = Integer.parseInt(result.getString("release_date").substring(0, 4));
                    }
                    if (result.has("number_of_episodes")) {
                        torrentInfo.numberEpisodes = result.getInt("number_of_episodes");
                    }
                    if (result.has("number_of_seasons")) {
                        torrentInfo.numberSeasons = result.getInt("number_of_seasons");
                    }

                    if(result.has("languages")) {
                        JSONArray array = result.getJSONArray("languages");
                        if(array.length()>0) {
                            // join keeps each string in its quotes, so ["en","fr"] becomes
                            // "en","fr". Removing the quotes and upper-casing then gives EN,FR.
                            torrentInfo.language = array.join(",").replace("\"","").toUpperCase();
                        }
                    }

                    if(result.has("created_by")) {
                        JSONArray array = result.getJSONArray("created_by");
                        if(array.length()>0) {
                            // Names are joined with a comma and a space, with none after the last,
                            // so creators A and B give A, B.
                            StringBuilder c = new StringBuilder();
                            for (int i = 0; i < array.length(); ++i) {
                                c.append(array.getJSONObject(i).getString("name"));
                                if (i < array.length() - 1) {
                                    c.append(", ");
                                }
                            }
                            torrentInfo.crew = c.toString();
                        }
                    }

                    if(result.has("genres")) {
                        JSONArray array = result.getJSONArray("genres");
                        if(array.length()>0) {
                            StringBuilder genre = new StringBuilder();
                            for (int i = 0; i < array.length(); ++i) {
                                genre.append(array.getJSONObject(i).getString("name"));
                                if (i < array.length() - 1) {
                                    genre.append(", ");
                                }
                            }
                            torrentInfo.genre = genre.toString();
                        }
                    }

                } catch (Exception e) {
                    // A parse failure renders whatever fields were filled before it and hides the
                    // loader; the lines below then run as well.
                    this.onError(e.getMessage());
                }

                updateDetails();
                loader.setVisibility(View.INVISIBLE);

            }

        };


        // Each load gets a new TorrentInfo whose title and summary start as the unknown text, so a
        // failed request still shows something.
        torrentInfo = new TorrentInfo();

        torrentInfo.id = id;
        torrentInfo.title = this.getString(R.string.unknown);
        torrentInfo.summary = this.getString(R.string.unknown);


        if(isTvShow) {
            apiClient.getTvShow(TrendingActivity.this.id, callback);
        } else {
            apiClient.getMovie(TrendingActivity.this.id, callback);
        }

    }

    /**
     * Builds the description from the genre, a blank line, the crew line when non-empty, and then
     * the overview. The text is cut to 300 characters and the ellipsis is always added. A
     * 120-character text shows in full followed by the ellipsis; a 450-character one shows only
     * its first 300.
     */
    public void updateDetails() {
        String summary = torrentInfo.genre + "\n\n";
        if(!torrentInfo.crew.isEmpty()) {
            summary+=(torrentInfo.crew+"\n");
        }
        summary+=(torrentInfo.summary);
        summary = summary.substring(0, Math.min(300, summary.length()))+"\u2026";

        this.poster.setImageURI(torrentInfo.urlPoster);
        this.title.setText(torrentInfo.title);
        this.description.setText(summary);

        tags.setTags(torrentInfo,tagsLayout,false);

        // Links are looked up by the loaded title, so the list follows the title the request
        // returned.
        providers = linkDb.getLinks(torrentInfo.title);
        providerAdapter.setItems(providers);
        providerAdapter.notifyDataSetChanged();
        // Hiding the loader here covers both callback paths, which also hide it themselves after
        // calling this.
        loader.setVisibility(View.INVISIBLE);
    }


}
