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
 * Rows of the remote menu: one list_panel_item text per provider, its name and description.
 */
public class RemoteListAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<RemoteProvider> items;

    public RemoteListAdapter(Context context, ArrayList<RemoteProvider> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(ArrayList<RemoteProvider> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.list_panel_item, parent, false);
        RemoteProvider item = items.get(position);
        String text = item.libraryName;
        if (!item.remoteName.isEmpty()) text += "\n" + item.remoteName;
        ((TextView) view).setText(text);
        return view;
    }
}
