package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvonia.torrentium.R;

import java.util.ArrayList;

/**
 * Adapter over the debrid account's torrents. Each row shows the name, then status and progress,
 * with speed and seeders when known.
 */
public class RemoteTorrentAdapter extends BaseAdapter {
    public final Context context;
    public ArrayList<RemoteTorrent> torrents;

    public RemoteTorrentAdapter(Context context, ArrayList<RemoteTorrent> torrents) {
        this.context = context;
        this.torrents = torrents;
    }

    public void setTorrents(ArrayList<RemoteTorrent> torrents) {
        this.torrents = torrents;
    }

    @Override
    public int getCount() {
        return torrents.size();
    }

    @Override
    public Object getItem(int position) {
        return torrents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        RemoteTorrent torrent = torrents.get(position);
        String details = torrent.status + " - " + torrent.progress + "%";
        if (torrent.speed > -1) details += " - " + TorrentiumUtils.formatFileSize(torrent.speed) + "/s";
        if (torrent.seeders > -1) details += " - " + torrent.seeders + " " + context.getResources().getQuantityString(R.plurals.seeders, torrent.seeders);
        ((TextView) view.findViewById(android.R.id.text1)).setText(torrent.filename);
        ((TextView) view.findViewById(android.R.id.text2)).setText(details);
        return view;
    }
}
