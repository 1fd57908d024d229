/*
 * Builds an AlertDialog that lets the user browse directories, starting at external storage, and
 * pick one. The constructor styles a custom title, wires the buttons and calls initDialog.
 * initDialog creates the dialog and its list only when the current directory is readable;
 * otherwise it asks for the write-storage permission. Each tap re-lists directories through
 * listDirectories, which also moves currentDir and retitles the dialog, and updateEntries then
 * pushes that list into the shared adapter. A null entry in these lists stands for the
 * parent-directory row, and the positive button reports currentDir to the callback.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.PermissionChecker;

import com.evvonia.torrentium.R;

import java.io.File;
import java.util.ArrayList;

public class DirectoryChooser {

    public Activity activity;
    public TextView titleView;
    public AlertDialog.Builder dialogBuilder;
    public AlertDialog dialog;
    public ArrayList<File> entries;
    public File currentDir;
    public EntryAdapter adapter;

    /**
     * Stays false until currentDir is readable, so show and updateEntries do nothing before then.
     * Once true, the dialog and adapter are reused and never rebuilt.
     */
    public boolean initialized = false;

    public DirectoryChooser(Activity activity, String title, String positiveLabel, String negativeLabel, final DirectoryCallback callback) {
        this.activity = activity;
        titleView = new TextView(this.activity);
        titleView.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        Typeface titleFont = Typeface.createFromAsset(this.activity.getAssets(), "fonts/title_bold.ttf");
        titleView.setTypeface(titleFont);
        titleView.setPadding(30, 30, 30, 30);
        if (TorrentiumUtils.getUiModeName(activity).equals("TV"))
            titleView.setTextSize(activity.getResources().getDimension(R.dimen.text_10));
        else
            titleView.setTextSize(activity.getResources().getDimension(R.dimen.text_7));
        titleView.setText(title);

        dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this.activity, R.style.DialogDarkBlue)).setCancelable(true).
                setCustomTitle(titleView).setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // currentDir is the folder last entered by listDirectories, not a highlighted row,
                // so confirming picks the directory being viewed.
                if (currentDir != null)
                    callback.onDirectoryChosen(currentDir);
                dialog.dismiss();
            }
        }).setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        entries = new ArrayList<>();
        currentDir = Environment.getExternalStorageDirectory();
        // If storage is not yet readable, this only requests permission and returns false, and
        // later show calls retry the setup.
        initDialog();
    }

    public boolean initDialog() {
        if (currentDir.canRead()) {
            if (!initialized) {
                entries = listDirectories(currentDir);
                adapter = new EntryAdapter(activity, entries);
                // No builder listener is passed because a click listener is installed directly on
                // the list view below, so taps browse instead of choosing.
                dialogBuilder.setAdapter(adapter, null);
                dialog = dialogBuilder.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        File file = entries.get(position);
                        // For example, with currentDir at /storage/emulated/0/Download, tapping
                        // ".." lists /storage/emulated/0.
                        if (file == null) {// null file indicates ..
                            entries = listDirectories(currentDir.getParentFile());
                        } else {
                            entries = listDirectories(file);
                        }
                        // Reassigning the entries field keeps position lookups above in step with
                        // the list the adapter is now showing.
                        updateEntries(entries);
                    }
                });
                initialized = true;
            }
        } else {
            Log.e("DIRCHOOSER", "Dir not readable");
            Log.e("DIRCHOOSER", "Asking permission");
            if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
        return initialized;
    }

    /**
     * Returns null first when the parent exists and is readable, then the subdirectories in
     * listFiles order. currentDir and the title change only when file is a readable directory.
     * Otherwise currentDir stays put, so a later ".." tap climbs from the last good folder.
     */
    public final ArrayList<File> listDirectories(File file) {
        ArrayList<File> dirsToAdd = new ArrayList<>();
        if (file != null && file.getParentFile() != null && file.getParentFile().canRead()) {
            dirsToAdd.add(null);
        }
        if (file != null && file.canRead() && file.isDirectory()) {
            File[] files = file.listFiles();
            int filesLength = files.length;

            if (filesLength > 0) {
                for (int i = 0; i < filesLength; i++) {
                    if (files[i].isDirectory()) {
                        dirsToAdd.add(files[i]);
                    }
                }
            }
            currentDir = file;
            // The emulated storage root is titled "/sdcard". Other folders show only their own
            // name, e.g. /storage/emulated/0/Music gives "/Music".
            if ("/storage/emulated/0".equals(file.getAbsolutePath())) {
                titleView.setText("/sdcard");
            } else {
                titleView.setText("/" + file.getName());
            }
        }
        // Guarantees at least one row, so even a folder with no readable parent or subdirectories
        // still shows a ".." entry.
        if (dirsToAdd.isEmpty()) {
            dirsToAdd.add(null);
        }
        return dirsToAdd;
    }

    public void show() {
        if (initDialog()) {
            // Dismisses any showing instance before showing the same dialog again.
            dialog.dismiss();
            dialog.show();
            // Button colours are applied after show because AlertDialog creates its buttons only
            // when shown.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.colorAccent));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.colorAccent));
        }
    }

    public final void updateEntries(final ArrayList<File> items) {
        if (initDialog()) {
            adapter.setEntries(items);
            adapter.notifyDataSetChanged();
            // Jumps back to the first row after each navigation and gives the list focus, so key
            // or remote navigation starts at the top.
            dialog.getListView().setSelection(0);
            dialog.getListView().requestFocus();
        }
    }

    public interface DirectoryCallback {
        public void onDirectoryChosen(File dir);

    }

    /**
     * Renders each File as a single-line folder row, and the null entry as an accent-coloured ".."
     * row with an up arrow.
     */
    public class EntryAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<File> entries;

        public EntryAdapter(Context context, ArrayList<File> entries) {
            this.context = context;
            this.entries = entries;
        }

        public void setEntries(final ArrayList<File> entries) {
            this.entries = entries;
        }

        @Override
        public int getCount() {
            if (this.entries != null) return entries.size();
            else return -1;
        }

        @Override
        public Object getItem(int i) {
            // The outer click listener reads files by position from its own entries list, so item
            // and id lookups are not used.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh TextView is built for every row, ignoring the recycled view, and the font
            // asset is loaded again each time.
            final File dir = entries.get(i);
            TextView fileEntryView = new TextView(this.context);

            fileEntryView.setTextColor(this.context.getResources().getColor(R.color.text1));
            Typeface contentFont = Typeface.createFromAsset(this.context.getAssets(), "fonts/title_bold.ttf");
            fileEntryView.setTypeface(contentFont);
            fileEntryView.setPadding(30, 30, 30, 30);
            // The larger text_10 size is used for the TV UI mode and text_7 otherwise, matching
            // the title sizing.
            if (TorrentiumUtils.getUiModeName(context).equals("TV"))
                fileEntryView.setTextSize(context.getResources().getDimension(R.dimen.text_10));
            else
                fileEntryView.setTextSize(context.getResources().getDimension(R.dimen.text_7));
            fileEntryView.setEllipsize(TextUtils.TruncateAt.END);
            fileEntryView.setSingleLine(true);

            if (dir != null) {
                fileEntryView.setText(dir.getName());
                fileEntryView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_folder_white, 0, 0, 0);
            } else {
                fileEntryView.setText("..");
                fileEntryView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                fileEntryView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_upward_white_24px, 0, 0, 0);
            }

            return fileEntryView;
        }
    }
}
