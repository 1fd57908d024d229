/*
 * Builds its grid cells in code rather than from a layout. createCell makes a vertical
 * LinearLayout whose children are, in order, the poster, the title and the episode line. getView
 * finds them by child index 0, 1 and 2, so the two methods must keep that order.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvonia.torrentium.R;
import com.evvonia.torrentium.Utils.TorrentInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * Poster grid of the library: each cell shows the poster (urlPoster), the title (in the accent
 * colour once opened) and, for a TV show, its season and episode; demo torrents say so.
 */
public class TorrentAdapter extends ItemListAdapter<TorrentInfo> {

    public Activity activity;

    public TorrentAdapter(Activity activity, ArrayList<TorrentInfo> items) {
        super(items);
        this.activity = activity;
    }

    public void updateItems(ArrayList<TorrentInfo> items) {
        setItems(items);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Cells are built only when no recycled view is given, so every view reaching the cast
        // below comes from createCell.
        if (view == null) view = createCell();
        TorrentInfo item = items.get(position);
        LinearLayout cell = (LinearLayout) view;
        ((SimpleDraweeView) cell.getChildAt(0)).setImageURI(item.urlPoster);
        TextView title = (TextView) cell.getChildAt(1);
        title.setText(item.title);
        // Items opened lately (read above 0) keep the accent colour until their count wears off.
        title.setTextColor(activity.getResources().getColor(item.read > 0 ? R.color.colorAccent : R.color.text1));
        String episodeText = "";
        if (item.isTVShow()) {
            // Season "2" with episode "5" gives "S2 E5"; an empty episode leaves "S2".
            episodeText = "S" + item.season;
            if (!item.episode.isEmpty()) episodeText += " E" + item.episode;
        }
        // For a demo torrent that is not a TV show, episodeText is "" and the trim removes the
        // leading space, leaving the demo string alone.
        if (item.demo) episodeText = (episodeText + " " + activity.getString(R.string.demo)).trim();
        ((TextView) cell.getChildAt(2)).setText(episodeText);
        return view;
    }

    private View createCell() {
        LinearLayout cell = new LinearLayout(activity);
        cell.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes pixels, so the 8 does not scale with screen density.
        cell.setPadding(8, 8, 8, 8);
        SimpleDraweeView poster = new SimpleDraweeView(activity);
        // The ratio is width over height, so a poster laid out 300 pixels wide gets 450 pixels
        // tall even though its height is WRAP_CONTENT.
        poster.setAspectRatio(2f / 3f);
        cell.addView(poster, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The font is loaded from assets again for each new cell, not once per adapter.
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/text_regular.ttf");
        // Two passes create the title (child 1) and the episode line (child 2). Single line with
        // an end ellipsis keeps every cell the same height.
        for (int line = 0; line < 2; line++) {
            TextView text = new TextView(activity);
            text.setTextColor(activity.getResources().getColor(R.color.text1));
            text.setTypeface(font);
            text.setSingleLine(true);
            text.setEllipsize(TextUtils.TruncateAt.END);
            cell.addView(text);
        }
        return cell;
    }
}
