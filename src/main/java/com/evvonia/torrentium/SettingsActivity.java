/*
 * Builds a multi-pane settings screen: the activity restyles the platform's header and preference
 * panes, puts a main-menu fragment beside them and loads its headers from a resource. Each header
 * opens one of the nested preference fragments that isValidFragment accepts. The fragments share
 * the static summary helpers: each builds a list of SummaryEntry records, and refreshAllSummaries
 * writes "summary, newline, value, suffix" onto each list preference and attaches a listener that
 * rewrites it when the value changes. Other fragments attach click handlers that read or write
 * shared preferences through TorrentiumUtils, clear stores, look up IP information or pick a
 * download directory. Every fragment's home action starts this activity again.
 */
package com.evvonia.torrentium;

import android.annotation.TargetApi;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evvonia.torrentium.Fragments.MainMenuFragment;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import unnamed.BasePreferenceActivity;
import unnamed.ImageCache;
import unnamed.TorrentDatabase;
import unnamed.TorrentiumDebridClient;
import unnamed.TorrentiumUtils;
import unnamed.TutorialHelper;
import unnamed.IpInfoClient;

/**
 * A class for the settings menu.
 */
public class SettingsActivity extends BasePreferenceActivity implements MainMenuFragment.MenuCallback {
    /**
     * Public, static and mutable; AboutPreferenceFragment appends it to a random id before
     * hashing, so the stored hash depends on this exact value.
     */
    public static String hashSalt = "about";

    /**
     * Sets the summary of a list preference and binds a listener that updates
     * the summary to reflect its new value.
     */
    public static void bindSummary(final ArrayList<SummaryEntry> entries, SummaryEntry entry, PreferenceManager preferenceManager) {
        // The cast assumes the key names a ListPreference in this manager's hierarchy. The
        // listener is attached only when none is present, so a second refresh keeps the first
        // listener and the entry list it captured.
        final ListPreference preference = (ListPreference) preferenceManager.findPreference(SummaryEntry.getKey(entry));
        // Summary format is "<summary>\n<current value><suffix>". For example, maxThread set to
        // "4" shows the summary text, a line break, then "4 thread(s)".
        preference.setSummary(SummaryEntry.getSummary(entry) + "\n" + (preference.getValue()) + SummaryEntry.getSuffix(entry));
        // apply listener
        if(preference.getOnPreferenceChangeListener() == null)
            preference.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference pref, Object newValue) {
                        // The key is looked up in the captured list on every change. An unknown
                        // key yields findEntry's blank entry, so the summary shrinks to a newline
                        // plus the value.
                        SummaryEntry summaryEntry = findEntry(entries, pref.getKey());
                        pref.setSummary(SummaryEntry.getSummary(summaryEntry) + "\n" + newValue + SummaryEntry.getSuffix(summaryEntry));
                        // Returning true lets the framework persist the new value after the
                        // summary is updated.
                        return true;
                    }
                });
    }

    /**
     * Binds each entry in list order; the whole list is passed along so every listener can resolve
     * any key in it.
     */
    public static void refreshAllSummaries(ArrayList<SummaryEntry> entries, PreferenceManager preferenceManager){
        for(SummaryEntry entry: entries)
            bindSummary(entries, entry, preferenceManager);
    }

    /**
     * Retrieve corresponding entry from array with key
     */
    public static SummaryEntry findEntry(ArrayList<SummaryEntry> entries, String key){
        // A blank entry is the fallback instead of null, so callers can read its fields without a
        // null check. With duplicate keys, the first match wins because of the break.
        SummaryEntry requestedSummary = new SummaryEntry("", "", "");

        for(int i = 0; i < entries.size(); i++)
            if(SummaryEntry.getKey(entries.get(i)).equals(key)) {
                requestedSummary = entries.get(i);
                break;
            }

        return requestedSummary;
    }

    @Override
    public boolean isValidFragment(String fragmentName) {
        // Called before the framework instantiates a fragment named by a header. Only these class
        // names load; any other name is rejected.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName)
                || DownloadPreferenceFragment.class.getName().equals(fragmentName)
                || SubtitlesPreferenceFragment.class.getName().equals(fragmentName)
                || RealDebridPreferenceFragment.class.getName().equals(fragmentName)
                || HelpPreferenceFragment.class.getName().equals(fragmentName)
                || CachePreferenceFragment.class.getName().equals(fragmentName)
                || AboutPreferenceFragment.class.getName().equals(fragmentName);
    }

    @Override
    /** {@inheritDoc} */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
        // The header list, and the fragment each header opens, come entirely from
        // R.xml.pref_headers.
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // title header
        final TextView TitleTextView = new TextView(this);
        // The title row's height reuses the menu_width dimension, and its start margin comes from
        // padding30.
        LinearLayout.LayoutParams TitleTextViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(getResources().getDimension(R.dimen.menu_width)));
        TitleTextViewParams.setMarginStart(Math.round(getResources().getDimension(R.dimen.padding30)));
        TitleTextView.setLayoutParams(TitleTextViewParams);
        TitleTextView.setText(R.string.bt_settings);
        TitleTextView.setTextColor(getResources().getColor(R.color.colorAccent));
        TitleTextView.setTypeface(Typeface.SANS_SERIF);
        // TV mode gets the larger big_title_size; every other UI mode uses text_8.
        if(TorrentiumUtils.getUiModeName(this).equals("TV"))
            TitleTextView.setTextSize(getResources().getDimension(R.dimen.big_title_size));
        else {
            TitleTextView.setTextSize(getResources().getDimension(R.dimen.text_8));
        }
        TitleTextView.setGravity(Gravity.CENTER_VERTICAL);
        // These pane views belong to the platform's preference layout, so their ids are resolved
        // through the system resources by name. The code relies on a "headers" LinearLayout
        // existing there.
        final LinearLayout shadow_frame = findViewById(android.content.res.Resources.getSystem().getIdentifier("headers", "id", "android"));
        shadow_frame.setLayoutParams(new LinearLayout.LayoutParams(Math.round(getResources().getDimension(R.dimen.panel_left_width)), LinearLayout.LayoutParams.MATCH_PARENT));
        shadow_frame.setElevation(0);
        shadow_frame.setBackground(getResources().getDrawable(R.drawable.background_panel));
        // Index 0 puts the title above the header list inside the headers pane.
        shadow_frame.addView(TitleTextView, 0);
        // The preference content pane is also a platform view, found through its "prefs_frame" id.
        final LinearLayout prefs_frame = findViewById(android.content.res.Resources.getSystem().getIdentifier("prefs_frame", "id", "android"));
        prefs_frame.setBackgroundColor(getResources().getColor(R.color.backgroundPanel));

        // retrieve header list
        final ListView listview = shadow_frame.findViewById(android.content.res.Resources.getSystem().getIdentifier("list", "id", "android"));
        // style the parent layout of the headers panel
        final LinearLayout prefs = (LinearLayout) shadow_frame.getParent();
        // The parent of the headers pane holds both panes, so its background spans the whole
        // screen.
        prefs.setBackground(getResources().getDrawable(R.drawable.background_linear_gradient));
        prefs.setGravity(Gravity.TOP);


        // container for the main menu
        final LinearLayout panel = new LinearLayout(this);
        panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // A generated id gives the new container a target for the fragment transaction without a
        // layout resource.
        int panel_id = View.generateViewId();
        panel.setId(panel_id);
        // Inserted at index 0, the menu panel sits before the headers pane in the shared row.
        prefs.addView(panel, 0);
        // add main menu fragment to the container
        MainMenuFragment fragment = new MainMenuFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(panel_id, fragment);
        // commit is asynchronous, so the menu fragment attaches after onCreate returns.
        fragmentTransaction.commit();

        // focus on listview
        listview.requestFocus();

        // check purchases, then show the donation prompt
        BilladsActivity.checkPurchases(this, new BilladsActivity.PurchaseCheckCallback() {
            // The purchase result is ignored: the donation prompt is shown whether or not a
            // purchase was found.
            @Override
            public void onResult(boolean hadPurchase) {
                BilladsActivity.showDonateIncite(SettingsActivity.this);
            }
        });
    }

    @Override
    public boolean onIsMultiPane() {
        // Always true, so headers and content are shown side by side on every screen size.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A preference fragment containing the general settings
     */
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        /**
         * Assigned in onCreate before the first fetchIp call; fetchIp dereferences it without a
         * check.
         */
        public IpInfoClient ipService;

        public void fetchIp(final Preference ip) {
            // A placeholder summary stays visible until one of the callbacks replaces it.
            ip.setSummary(getString(R.string.looking_ip));
            ipService.requestIp(new IpInfoClient.IpInfoCallback() {
                @Override
                public void onError(String error) {
                    ip.setSummary(getString(R.string.failed_ip));
                }

                @Override
                public void onSuccess(JSONObject result) {
                    try {
                        // retrieve ip
                        String cleanedIp = result.toString(0).replaceAll("[{}\"]", "");
                        ip.setSummary(cleanedIp);
                    } catch (Exception e) {
                        // Any formatting failure goes to the same failure summary as a network
                        // error.
                        onError("ip failed");
                    }
                }
            });
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            setHasOptionsMenu(true);

            // Returning false leaves the click unhandled, so any default action declared for this
            // preference still runs after the tutorial is shown.
            findPreference("access_all_files").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    TutorialHelper guide = new TutorialHelper(getActivity(), "https://www.youtube.com/watch?v=Bpu2DikZqBc",
                            "https://www.youtube.com/watch?v= Bpu2DikZqBc&t=20",
                            "https://www.youtube.com/watch?v=opNxlmZkSMU");
                    guide.setAccentColor(R.color.colorAccent).setTextColor(R.color.text1);
                    TorrentiumUtils.printDisabledLogBanner("! access_all_files");
                    guide.show(true);
                    return false;
                }
            });

            // Only the "player" list preference gets an automatic value summary in this fragment.
            ArrayList<SummaryEntry> summaryEntries = new ArrayList<>();
            summaryEntries.add(new SummaryEntry("player", getString(R.string.playerSummary), ""));
            refreshAllSummaries(summaryEntries, getPreferenceManager());
            EditTextPreference proxy_host = (EditTextPreference) findPreference("proxy_host");
            EditTextPreference proxy_port = (EditTextPreference) findPreference("proxy_port");
            final Preference ipinfo = findPreference("ipinfo");
            // getText can be null when nothing has been stored yet, which the next checks treat as
            // empty.
            String host = proxy_host.getText();
            String port = proxy_port.getText();
            // retrieve empty values
            if(host == null || host.isEmpty())
                host = getString(R.string.none);
            if(port == null || port.isEmpty())
                port = getString(R.string.none);
            // summarize values
            proxy_host.setSummary(getString(R.string.proxy_host_summary) + "\n" + host);
            proxy_port.setSummary(getString(R.string.proxy_port_summary) + "\n" + port);

            // A single client per fragment instance; every IP lookup goes through it.
            ipService = new IpInfoClient(getActivity().getBaseContext());

            // create callback actions
            Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference proxy, Object newValue) {
                    // The summary string is found by naming convention, key plus "_summary":
                    // proxy_host maps to proxy_host_summary. A key without a matching string gives
                    // id 0, and getString then throws.
                    int resource = getActivity().getResources().getIdentifier(proxy.getKey() + "_summary", "string", getActivity().getBaseContext().getPackageName());
                    // EditTextPreference passes its new value as a String, so the cast holds for
                    // both proxy fields.
                    String summary = (String) newValue;
                    if(summary.isEmpty())
                        summary = getString(R.string.none);
                    // Empty input shows the "none" string, as at creation, so the summary never
                    // ends in a bare newline.
                    proxy.setSummary(getActivity().getString(resource) + "\n" + summary);
                    // refresh ip (stored first: the lookup reads the proxy settings, which the
                    // framework would store only after this listener returns)
                    ((EditTextPreference) proxy).setText((String) newValue);
                    // Runs after setText, so the lookup sees the new host or port.
                    fetchIp(ipinfo);
                    return true;
                }
            };

            // set callback actions
            proxy_host.setOnPreferenceChangeListener(changeListener);
            proxy_port.setOnPreferenceChangeListener(changeListener);

            // Tapping the IP entry repeats the lookup on demand.
            ipinfo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    fetchIp(preference);

                    return false;
                }
            });

            // Every creation of this fragment starts a network lookup.
            fetchIp(ipinfo);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // Home starts a new SettingsActivity instance instead of returning to an existing
                // one.
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A preference fragment for download options.
     */
    public static class DownloadPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_download);
            setHasOptionsMenu(true);

            ArrayList<SummaryEntry> summaryEntries = new ArrayList<>();
            // maxThread is the only entry here with a suffix; "4" shows as "4 thread(s)".
            summaryEntries.add(new SummaryEntry("maxThread", getString(R.string.maxThreadSummary), " thread(s)"));
            summaryEntries.add(new SummaryEntry("streamAlgo", getString(R.string.algoSummary), ""));
            summaryEntries.add(new SummaryEntry("downloadSpeed", getString(R.string.downloadSpeedSummary), ""));
            summaryEntries.add(new SummaryEntry("download_player", getString(R.string.download_player_summary), ""));
            summaryEntries.add(new SummaryEntry("cacheSize", getString(R.string.cache_size_summary), ""));
            refreshAllSummaries(summaryEntries, getPreferenceManager());
            final Preference downloadDir = getPreferenceManager().findPreference("downloadDir");
            // Falls back to the external storage root when no directory has been stored.
            final String dirPath = TorrentiumUtils.getStringPreference("downloadDir", Environment.getExternalStorageDirectory().getAbsolutePath(), getActivity().getApplicationContext());
            String dirAttributes = getActivity().getString(R.string.permission_denied);
            // The label reflects only whether isWritableDirectory accepts the path at creation
            // time.
            if(TorrentiumUtils.StorageUtils.isWritableDirectory(dirPath, false))
                dirAttributes = getActivity().getString(R.string.permission_granted);

            // downloadSummary is joined directly to the path, then a blank line and the permission
            // label.
            downloadDir.setSummary(getString(R.string.downloadSummary) + dirPath + "\n\n" + dirAttributes);
            // Parallel lists: the dialog shows file_names, and the chosen index is used to read
            // file_locations, so each name must be added together with its path.
            final ArrayList<String> file_locations = new ArrayList<>();
            final ArrayList<String> file_names = new ArrayList<>();
            // add download directories to array
            file_names.add(getString(R.string.internal_sdcard));
            // The external storage root is always the first choice, paired with the
            // internal_sdcard label.
            file_locations.add(Environment.getExternalStorageDirectory().getAbsolutePath());
            // One try covers all public and cache directories; an exception skips the rest of this
            // block, and later blocks still run.
            try {
                // retrieve public directories
                String moviePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
                if (!moviePath.isEmpty()) {
                    file_names.add(getString(R.string.movies_sdcard));
                    file_locations.add(moviePath);
                }
                String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                if (!downloadPath.isEmpty()) {
                    file_names.add(getString(R.string.download_sdcard));
                    file_locations.add(downloadPath);
                }
                file_names.add(getString(R.string.cache_sdcard));
                file_locations.add(getActivity().getCacheDir().getAbsolutePath());
            } catch (Exception e) {
                TorrentiumUtils.printDisabledLogBanner("STORAGE No public directory");
            }
            try {
                // retrieve external directories
                File[] externalDirs = getActivity().getExternalMediaDirs();
                if (externalDirs.length > 0)
                    for (int i = 0; i < externalDirs.length; i++) {
                        String[] absPath = externalDirs[i].getAbsolutePath().split(File.separator);
                        // Splitting "/storage/emulated/0/Android/media/pkg" on the separator gives
                        // "", "storage", "emulated"…, so index 2 is "emulated" and gets the
                        // internal label. "/storage/1234-ABCD/…" becomes "1234-ABCD" followed by
                        // the external label.
                        String name = absPath.length > 1 ? (absPath[2].equals("emulated") ? getString(R.string.internal_media) : absPath[2] + " " + getString(R.string.external_media)) : "";
                        file_names.add(name);
                        file_locations.add(externalDirs[i].getAbsolutePath());
                    }
            } catch (Exception e) {
                TorrentiumUtils.printDisabledLogBanner("STORAGE No external media dirs");
            }
            try {
                // retrieve external cache directories
                File[] cacheDirs = getActivity().getExternalCacheDirs();
                // Same naming rule as the media directories, applied to the external cache
                // directories.
                if (cacheDirs.length > 0)
                    for (int i = 0; i < cacheDirs.length; i++) {
                        String[] absPath = cacheDirs[i].getAbsolutePath().split(File.separator);
                        String name = absPath.length > 1 ? (absPath[2].equals("emulated") ? getString(R.string.internal_cache) : absPath[2] + " " + getString(R.string.external_cache)) : "";
                        file_names.add(name);
                        file_locations.add(cacheDirs[i].getAbsolutePath());
                    }
            } catch (Exception e) {
                TorrentiumUtils.printDisabledLogBanner("STORAGE No external cache dirs");
            }

            // The androidx AlertDialog needs an AppCompat theme, so the dialog context is wrapped
            // with one whatever the activity's theme is.
            final ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Dialog);
            final AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
            builder.setTitle(getString(R.string.select_ddirectory));
            builder.setCancelable(true);

            // -1 means no item starts checked. The builder is created once, so the choices stay
            // fixed as listed during onCreate.
            builder.setSingleChoiceItems(file_names.toArray(new CharSequence[file_names.size()]), -1 ,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // The selected index reads the path from file_locations, which lines up with
                    // file_names.
                    TorrentiumUtils.setStringPreference("downloadDir", file_locations.get(item), getActivity().getApplicationContext());
                    TorrentiumUtils.printDisabledLogBanner("STORAGE Downloaddir set to " + file_locations.get(item));
                    String fileAttributes = getActivity().getString(R.string.permission_denied);
                    // check write access to the chosen directory
                    if(TorrentiumUtils.StorageUtils.isWritableDirectory(file_locations.get(item), false))
                        fileAttributes = getActivity().getString(R.string.permission_granted);
                    // The summary is rebuilt in the same format as at creation, with the write
                    // check done on the new path.
                    downloadDir.setSummary(getString(R.string.downloadSummary) + file_locations.get(item) + "\n\n" + fileAttributes);
                    // Selecting an item saves it and closes the dialog at once; there is no
                    // confirm step.
                    dialog.dismiss();
                }
            });

            downloadDir.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Each click builds and shows a new dialog from the shared builder.
                    builder.show();
                    return false;
                }
            });

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A preference fragment for subtitle options.
     */
    public static class SubtitlesPreferenceFragment extends PreferenceFragment{
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_subtitles);
            setHasOptionsMenu(true);

            ArrayList<SummaryEntry> summaryEntries = new ArrayList<>();
            // Both subtitle choices share the same summary text; only their stored values differ.
            summaryEntries.add(new SummaryEntry("subtitleFavorite", getString(R.string.subtitleSummary), ""));
            summaryEntries.add(new SummaryEntry("subtitleAlt", getString(R.string.subtitleSummary), ""));
            summaryEntries.add(new SummaryEntry("audioFavorite", getString(R.string.audioSummary), ""));
            refreshAllSummaries(summaryEntries, getPreferenceManager());
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A preference fragment for real debrid options.
     */
    public static class RealDebridPreferenceFragment extends PreferenceFragment {

        /**
         * Login state depends only on whether a refresh_token is stored: empty means logged out.
         * Exactly one of the login and logout entries is enabled at a time.
         */
        public void refreshLoginState() {
            final Preference realLogin = getPreferenceManager().findPreference("realLogin");
            final Preference realLogout = getPreferenceManager().findPreference("realLogout");

            // determine if user possess an active `refresh_token`
            String refreshToken = TorrentiumUtils.getStringPreference("refresh_token", "", getActivity().getApplicationContext());
            if (refreshToken.isEmpty()) {
                realLogin.setSummary(getString(R.string.login_real));
                realLogin.setEnabled(true);
                realLogout.setEnabled(false);
            } else {
                realLogin.setSummary(getString(R.string.logged_in));
                realLogin.setEnabled(false);
                realLogout.setEnabled(true);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_realdebrid);
            setHasOptionsMenu(true);

            final Preference realLogin = getPreferenceManager().findPreference("realLogin");
            final Preference realLogout = getPreferenceManager().findPreference("realLogout");

            realLogin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                   // A new client for each click. Both callbacks re-read the stored token, so the
                   // buttons show whatever state the login left behind.
                   TorrentiumDebridClient client = new TorrentiumDebridClient(getActivity());
                   client.login(new TorrentiumDebridClient.ResponseCallback() {
                       @Override
                       public void onError(String error) {
                            refreshLoginState();
                       }

                       @Override
                       public void onSuccess(JSONObject result) {
                           refreshLoginState();
                       }
                   }, true);
                    return false;
                }
            });

            realLogout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Logging out clears the stored token locally; no request is made here.
                    TorrentiumUtils.setStringPreference("refresh_token", "", getActivity().getApplicationContext());
                    refreshLoginState();
                    return false;
                }
            });

            // Sets the entry states for the token already stored when the fragment opens.
            refreshLoginState();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A settings fragment for help options.
     */
    public static class HelpPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_help);
            setHasOptionsMenu(true);

            final Preference resetHelp = getPreferenceManager().findPreference("resetHelp");
            // Each handler is attached only if its preference exists in pref_help, so a missing
            // key does not crash.
            if(resetHelp != null) {
                resetHelp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        Map<String, ?> preferences = sharedPreferences.getAll();
                        // reset all preferences that start with "tap_target_"
                        if (preferences.size() > 0) {
                            for (Map.Entry<String, ?> entry : preferences.entrySet()) {
                                if (entry.getKey().startsWith("tap_target_")) {
                                    TorrentiumUtils.setBooleanPreference(entry.getKey(), false, getActivity());
                                }
                            }
                        }
                        // The summary gets the "reset" suffix appended, confirming the action
                        // until the fragment is rebuilt.
                        resetHelp.setSummary(getString(R.string.reset_help_summary) + "\n" + getString(R.string.reset));
                        return false;
                    }
                });
            }
            final Preference wizard = getPreferenceManager().findPreference("assistant");
            if(wizard != null) {
                wizard.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Sets welcome to true and clears the disclaimer flag for the current
                        // version code, for example the key disclaimer_42 for version code 42.
                        TorrentiumUtils.setBooleanPreference("welcome", true, getActivity());
                        // If the package lookup fails, only the welcome flag changes, and the
                        // summary is still updated.
                        try {
                            // revoke disclaimer tag
                            TorrentiumUtils.setBooleanPreference("disclaimer_" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode, false, getActivity());
                        } catch (Exception ignored){}
                        wizard.setSummary(getString(R.string.wizard_summary) + "\n" + getString(R.string.reset));
                        return false;
                    }
                });
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A settings fragment for cache options.
     */
    public static class CachePreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_more);
            setHasOptionsMenu(true);

            final Preference cacheLib = getPreferenceManager().findPreference("cacheLib");

            cacheLib.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    TorrentDatabase torrentDatabase = new TorrentDatabase(getActivity());
                    // Clears the torrents kept in TorrentDatabase; the summary then shows the
                    // "cleared" suffix.
                    torrentDatabase.clearTorrents();
                    cacheLib.setSummary(getString(R.string.empty_libdb_summary) + "\n" + getString(R.string.cleared));
                    return false;
                }
            });

            final Preference cacheImage = getPreferenceManager().findPreference("cacheImage");

            cacheImage.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Clears the shared ImageCache singleton, which affects every screen that uses
                    // it.
                    ImageCache.getInstance().clear();
                    cacheImage.setSummary(getString(R.string.empty_cache_summary) + "\n" + getString(R.string.cleared));
                    return false;
                }
            });
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A settings fragment containing information about application.
     */
    public static class AboutPreferenceFragment extends PreferenceFragment {
        /**
         * Static, so the counts are shared by every instance; onCreate resets both to 0, so the
         * taps must all happen during one visit.
         */
        public static int nextClicks, versionClicks;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_about);

            nextClicks = 0;
            versionClicks = 0;

            // retrieve version and lastUpdated time
            Preference version = getPreferenceManager().findPreference("about_version");
            // retrieve last update
            final Preference lastUpdated = getPreferenceManager().findPreference("about_updated");
            // add *Patreon* information as an easter egg
            PackageInfo pInfo = null;
            try {
                // On NameNotFoundException pInfo stays null, and no summaries or click handlers
                // are set up.
                pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            if(pInfo != null) {
                // retrieve time
                Date time = new Date(pInfo.lastUpdateTime);
                // update summary
                try{
                    // Shows name and code, for example versionName "1.2" with versionCode 12
                    // becomes "1.2 (12)".
                    version.setSummary(String.format(Locale.getDefault(), "%s (%d)", pInfo.versionName, pInfo.versionCode));
                    // Formats the last update time as a date in the default locale.
                    lastUpdated.setSummary(DateFormat.getDateInstance().format(time));
                    lastUpdated.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Taps on the last-updated entry count into versionClicks. Past 15
                            // taps each tap shows the count, and the 20th shows "Done".
                            versionClicks++;
                            if(versionClicks > 15)
                            TorrentiumUtils.showCustomToast(getActivity(), String.valueOf(versionClicks));
                            if(versionClicks == 20)
                                TorrentiumUtils.showCustomToast(getActivity(), "Done");

                            // Checked only in this handler and only on equality, so the version
                            // entry must reach exactly 20 taps first; any tap past 20 on either
                            // entry means the condition is never met again.
                            if(versionClicks == 20 && nextClicks == 20) {
                                // Draws an id between 1000 and 1983, hashes the id plus hashSalt
                                // with sha1, and stores both strings in preferences.
                                String randomId = String.valueOf(((TorrentiumUtils.RandomUtils) null).randomInt(1000, 1983));
                                String randomHash = ((TorrentiumUtils.StringUtils) null).sha1(randomId + hashSalt);
                                TorrentiumUtils.setStringPreference("patreon_id", randomId, getActivity());
                                TorrentiumUtils.setStringPreference("patreon_hash", randomHash, getActivity());
                            }
                            return false;
                        }
                    });
                    version.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Taps on the version entry count into nextClicks, with the same count
                            // toasts, and "Next" on the 20th.
                            nextClicks++;
                            if(nextClicks > 15)
                                TorrentiumUtils.showCustomToast(getActivity(), String.valueOf(nextClicks));
                            if(nextClicks == 20)
                                TorrentiumUtils.showCustomToast(getActivity(), "Next");

                            return false;
                        }
                    });
                } catch (Exception ignored){}
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A plain record of a preference key, its summary text and a value suffix. The static getters
     * take the entry as a parameter, and none of them checks for null.
     */
    public static class SummaryEntry {
        public String key;
        public String summary;
        public String suffix;

        public SummaryEntry(String key, String summary, String suffix){
            this.key = key;
            this.summary = summary;
            this.suffix = suffix;
        }

        public static String getKey(SummaryEntry entry){
            return entry.key;
        }

        public static String getSummary(SummaryEntry entry){
            return entry.summary;
        }

        public static String getSuffix(SummaryEntry entry){
            return entry.suffix;
        }
    }

    /**
     * Selections from the main menu fragment are ignored on this screen.
     */
    @Override
    public void onMenuSelected(String link) {}
}
