package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvonia.torrentium.R;

import java.util.ArrayList;

/**
 * Rows of the Downloads list: the title above the status line (state, progress, sizes, speed
 * and time left as DariaActivity writes it) and a progress bar in percent.
 */
public class DownloadAdapter extends ItemListAdapter<DownloadItem> {
    public Context context;

    public DownloadAdapter(Context context, ArrayList<DownloadItem> items) {
        super(items);
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_download_item, parent, false);
        }
        DownloadItem item = items.get(position);
        ((TextView) view.findViewById(R.id.downloadTitle15)).setText(item.title);
        ((TextView) view.findViewById(R.id.downloadStatus15)).setText(item.statusText);
        ((ProgressBar) view.findViewById(R.id.downloadProgress15)).setProgress(item.progress);
        return view;
    }
}
