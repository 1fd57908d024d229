package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvonia.torrentium.R;

/**
 * Help dialog offering the tutorial videos: the library tutorial, its chapter on the torrent
 * folder and the video on giving the app access to all files (that one alone from the settings). Showing it records the
 * "tutorial_shown" preference that isTutorialShown reads.
 */
public class TutorialHelper {

    public static final String PREF_SHOWN = "tutorial_shown";
    private static Context appContext;

    public Activity activity;
    public String tutorialUrl, folderUrl, allFilesUrl;
    public int accentColor = R.color.colorAccent, textColor = R.color.text1;

    public TutorialHelper(Activity activity, String tutorialUrl, String folderUrl, String allFilesUrl) {
        this.activity = activity;
        this.tutorialUrl = tutorialUrl;
        this.folderUrl = folderUrl;
        this.allFilesUrl = allFilesUrl;
        appContext = activity.getApplicationContext();
    }

    /** True once a tutorial dialog was shown; needs a TutorialHelper to have been created. */
    public static boolean isTutorialShown() {
        return TorrentiumUtils.getBooleanPreference(PREF_SHOWN, false, appContext);
    }

    /** Colour resource of the title. */
    public TutorialHelper setAccentColor(int colorRes) {
        accentColor = colorRes;
        return this;
    }

    /** Colour resource of the entries. */
    public TutorialHelper setTextColor(int colorRes) {
        textColor = colorRes;
        return this;
    }

    public void show() {
        show(false);
    }

    /** allFilesAccess offers the all-files access video alone. */
    public void show(boolean allFilesAccess) {
        final String[] urls;
        String[] labels;
        if (allFilesAccess) {
            urls = new String[]{allFilesUrl};
            labels = new String[]{activity.getString(R.string.pref_title_access_all_files)};
        } else {
            urls = new String[]{tutorialUrl, folderUrl, allFilesUrl};
            labels = new String[]{activity.getString(R.string.bt_library),
                    activity.getString(R.string.pref_title_torrent_dir),
                    activity.getString(R.string.pref_title_access_all_files)};
        }
        TextView titleView = new TextView(activity);
        titleView.setTextColor(activity.getResources().getColor(accentColor));
        titleView.setTextSize(20);
        titleView.setPadding(50, 30, 30, 30);
        titleView.setText(R.string.help);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.select_dialog_item, labels) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                TextView item = (TextView) super.getView(position, view, parent);
                item.setTextColor(activity.getResources().getColor(textColor));
                return item;
            }
        };
        new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.DialogDarkBlue))
                .setCustomTitle(titleView)
                .setCancelable(true)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls[which])));
                    }
                })
                .show();
        TorrentiumUtils.setBooleanPreference(PREF_SHOWN, true, activity);
    }
}
