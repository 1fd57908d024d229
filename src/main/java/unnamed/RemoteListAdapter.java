/*
 * Turns each RemoteProvider of the list into one text row. A recycled row is reused when the list
 * hands one back.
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
 * Rows of the remote menu: one list_panel_item text per provider, its name and description.
 */
public class RemoteListAdapter extends ItemListAdapter<RemoteProvider> {

    public Context context;

    public RemoteListAdapter(Context context, ArrayList<RemoteProvider> items) {
        super(items);
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Only a missing view is inflated, and the cast further down needs list_panel_item's root
        // to be a TextView.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.list_panel_item, parent, false);
        RemoteProvider item = items.get(position);
        String text = item.libraryName;
        // The second line is added only for a non-empty remoteName, so a provider with remoteName
        // "" shows its libraryName alone.
        if (!item.remoteName.isEmpty()) text += "\n" + item.remoteName;
        ((TextView) view).setText(text);
        return view;
    }
}
