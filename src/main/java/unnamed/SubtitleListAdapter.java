/*
 * Shows each SubtitleItem as a two-line row from the platform's simple_list_item_2 layout: the
 * file name in text1 and the language in text2.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the subtitle results: the subtitle file name above its language.
 */
public class SubtitleListAdapter extends ItemListAdapter<SubtitleItem> {
    public Context context;

    public SubtitleListAdapter(Context context, ArrayList<SubtitleItem> items) {
        super(items);
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is kept and only its two texts are overwritten, so both must be set on
        // every call.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        SubtitleItem item = items.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.fileName);
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.language);
        return view;
    }
}
