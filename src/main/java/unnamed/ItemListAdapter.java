package unnamed;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The list part that the app's list adapters share: the items in order, each one's position as
 * its id. Subclasses draw the rows.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {
    public ArrayList<T> items;

    protected ItemListAdapter(ArrayList<T> items) {
        this.items = items;
    }

    public void setItems(ArrayList<T> items) {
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
}
