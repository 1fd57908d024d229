/*
 * Lists a fixed EpisodeEvent array straight from BaseAdapter. The count is the array length,
 * getItem indexes the array, and an item's id is its position.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Adapter over the files of a torrent. Each row shows the file name, with a star when it is a
 * favorite, and its size text.
 */
public class TorrentFileAdapter extends BaseAdapter {
    public final Context context;
    public final EpisodeEvent[] files;

    public TorrentFileAdapter(Context context, EpisodeEvent[] files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.length;
    }

    @Override
    public Object getItem(int position) {
        return files[position];
    }

    @Override
    public long getItemId(int position) {
        // The position stands in as the id, so an id names a row and not a particular file.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        TextView name = view.findViewById(android.R.id.text1);
        TextView size = view.findViewById(android.R.id.text2);
        name.setText(files[position].name);
        // A resource id of 0 clears the left drawable. Without it, a recycled row that once showed
        // a favorite would keep its star.
        name.setCompoundDrawablesWithIntrinsicBounds(files[position].favorite ? android.R.drawable.star_on : 0, 0, 0, 0);
        size.setText(files[position].size);
        return view;
    }
}
