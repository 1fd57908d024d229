/*
 * Shows each RemoteTorrent as a two-line row built from the platform's simple_list_item_2 layout.
 * setTorrents hands a new list to the base class through setItems, and getView reads it through
 * items.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvonia.torrentium.R;

import java.util.ArrayList;

/**
 * Adapter over the debrid account's torrents. Each row shows the name, then status and progress,
 * with speed and seeders when known.
 */
public class RemoteTorrentAdapter extends ItemListAdapter<RemoteTorrent> {
    public final Context context;

    public RemoteTorrentAdapter(Context context, ArrayList<RemoteTorrent> torrents) {
        super(torrents);
        this.context = context;
    }

    public void setTorrents(ArrayList<RemoteTorrent> torrents) {
        setItems(torrents);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        RemoteTorrent torrent = items.get(position);
        // For status "Downloading" at 40 with no speed and no seeders, the details are
        // "Downloading - 40%".
        String details = torrent.status + " - " + torrent.progress + "%";
        // -1 marks an unknown value, so a speed of 0 is still printed and only -1 is left out; the
        // same holds for seeders on the next line.
        if (torrent.speed > -1) details += " - " + TorrentiumUtils.formatFileSize(torrent.speed) + "/s";
        // The word after the count comes from the seeders plurals resource, chosen by the count
        // itself.
        if (torrent.seeders > -1) details += " - " + torrent.seeders + " " + context.getResources().getQuantityString(R.plurals.seeders, torrent.seeders);
        ((TextView) view.findViewById(android.R.id.text1)).setText(torrent.filename);
        ((TextView) view.findViewById(android.R.id.text2)).setText(details);
        return view;
    }
}
