/*
 * Fills a list with one row per ProviderLink, showing its title, a search URL built from its
 * format and query, and a logo picked from the title text.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvonia.torrentium.R;

import java.net.URLEncoder;

public class ProviderLinkAdapter extends BaseAdapter {

    public ProviderLink[] items;
    public Activity activity;

    public ProviderLinkAdapter(Activity activity, ProviderLink[] items) {
        this.activity = activity;
        this.items = items;
    }

    public void setItems(ProviderLink[] items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null array shows an empty list instead of throwing.
        return items != null ? items.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A fresh row is inflated on every call and the recycled view passed in is ignored; with a
        // null root the attach flag has no effect.
        view = activity.getLayoutInflater().inflate(R.layout.list_provider_link_item, null, true);
        view.setBackgroundColor(Color.TRANSPARENT);

        TextView title = view.findViewById(R.id.title13);
        ImageView logo = view.findViewById(R.id.icon13);
        TextView url = view.findViewById(R.id.url13);

        String titleStr = items[position].title;

        title.setText(titleStr);
        // urlFormat must hold one placeholder that takes the encoded query, so a format ending in
        // "%s" with the query "big cat" ends in "big+cat".
        url.setText(String.format(items[position].urlFormat, URLEncoder.encode(items[position].query)));

        // The match ignores case, and if a title holds both words the later Google check wins;
        // with neither, the layout's default image stays.
        if (titleStr.toLowerCase().contains("youtube")) {
            logo.setImageDrawable(activity.getResources().getDrawable(R.drawable.logo_youtube));
        }

        if (titleStr.toLowerCase().contains("google")) {
            logo.setImageDrawable(activity.getResources().getDrawable(R.drawable.logo_google));
        }

        return view;
    }

}
