/*
 * Builds the small labelled TextViews shown as tags for a torrent inside a LinearLayout. setTags
 * clears the layout and optionally adds a title view. For a TorrentInfo it then adds a magnet tag
 * and/or a torrent tag, followed by one tag per non-empty listed field in a fixed order. Fields
 * are read by reflection from TorrentInfo's public fields, and each value is styled through
 * tagView. Every view is created with the activity held by the instance.
 */
package com.evvonia.torrentium.Utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvonia.torrentium.R;

import java.lang.reflect.Field;

import unnamed.TorrentiumUtils;

public class Tags {

    private Activity activity;

    public Tags(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds the accent-coloured, bold title that heads a tag row. It is used by both setTags
     * overloads.
     */
    private TextView getTitle(String title)
    {
        TextView textView = new TextView(activity);
        textView.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/title_bold.ttf"));
        textView.setTextSize(18);
        textView.setPadding(10,0,30,0);
        textView.setText(title);
        return textView;
    }

    public void Clear(LinearLayout linearLayout)
    {
        linearLayout.removeAllViews();
    }

    /**
     * Replaces whatever the layout held with only a title, and adds no tags.
     */
    public void setTags(String title, LinearLayout linearLayout)
    {
        linearLayout.removeAllViews();
        linearLayout.addView(getTitle(title));

    }

    /**
     * Styles one tag. The field name picks the background, and for "magnet" and "torrent" the
     * shown text ignores value. For example, tagView("note", "7.5") shows "★ 7.5" on the note
     * background, while any other field shows value unchanged on the default background.
     */
    public TextView tagView(String field, String value)
    {
        TextView tv = new TextView(activity);
        tv.setBackground(activity.getDrawable(R.drawable.background_tag));
        String text = value;
        if(field.equals("note"))
        {
            text = "\u2605 "+text;
            tv.setBackground(activity.getDrawable(R.drawable.background_tag_note));
        }
        if(field.equals("magnet")) {
            tv.setBackground(activity.getDrawable(R.drawable.background_tag_resolution));
            text = "\u22D1 Magnet";
        }

        if(field.equals("torrent")) {
            tv.setBackground(activity.getDrawable(R.drawable.background_tag_resolution));
            text = "\u2248 Torrent";
        }
        tv.setTextColor(activity.getResources().getColor(R.color.textTag));
        tv.setPadding(10,2,10,2);
        tv.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/text_regular.ttf"));
        tv.setTextSize(14);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0,0,15,0);
        tv.setLayoutParams(params);
        tv.setText(text);


        return tv;
    }

    /**
     * Clears the layout first, so repeated calls never pile up tags. A null torrentInfo leaves the
     * layout empty.
     */
    public void setTags(TorrentInfo torrentInfo, LinearLayout linearLayout, boolean showTitle)
    {
        linearLayout.removeAllViews();
        if(showTitle && torrentInfo != null)
         linearLayout.addView(getTitle(torrentInfo.title));
        // The order here sets the left-to-right order of the field tags. Each name must match a
        // public TorrentInfo field, or getField throws and the loop stops.
        final String fieldsToDisplay [] = {
                "note",
                "resolution",
                "color",
                "language",
                "year",
                "quality",
                "audio",
                "codec",
                "light" };

        if(torrentInfo != null) {


            // This check is independent of the torrent check below, so a remotePath that starts
            // with "magnet:?" and also ends with ".torrent" gets both tags.
            if(torrentInfo.remotePath != null && !torrentInfo.remotePath.isEmpty() && torrentInfo.remotePath.startsWith("magnet:?")) {
                TextView tView = tagView("magnet", "");
                linearLayout.addView(tView);
            }
            if(torrentInfo.remotePath != null && !torrentInfo.remotePath.isEmpty() &&  torrentInfo.remotePath.endsWith(".torrent")) {
                TextView tView = tagView("torrent", "");
                linearLayout.addView(tView);
            }else
            if(torrentInfo.path != null && !torrentInfo.path.isEmpty() &&  torrentInfo.path.endsWith(".torrent") ) {
                TextView tView = tagView("torrent", "");
                linearLayout.addView(tView);
            }

            // Adds a tag for each listed field that holds a non-empty or positive value
            try {
                for (int i =0; i < fieldsToDisplay.length; i++) {
                    Field field = TorrentInfo.class.getField(fieldsToDisplay[i]);
                    if (field.getType() == String.class) {
                        String value = (String) field.get(torrentInfo);
                        if(!value.isEmpty())
                        {
                            TextView tView = tagView(field.getName(), value);
                            linearLayout.addView(tView);
                        }
                    }

                    // Numbers count as present only when positive, so the default year of 0 adds
                    // no tag while 2010 adds "2010".
                    if (field.getType() == int.class) {
                        int value = (int) field.get(torrentInfo);
                        if(value>0)
                        {
                            TextView tView = tagView(field.getName(), value+"");
                            linearLayout.addView(tView);
                        }
                    }

                    // note is a float, so a note of 7.5 reaches tagView as "7.5" and gets the star
                    // prefix. A note of 0 is skipped.
                    if (field.getType() == float.class) {
                        float value = (float) field.get(torrentInfo);
                        if(value>0) {
                            TextView tView = tagView(field.getName(), value + "");
                            linearLayout.addView(tView);
                        }
                    }
                }
            } catch (Exception e) {
                TorrentiumUtils.printDisabledLogBanner("TAGS filed error ");
                e.printStackTrace();
            }
        }

    }
}
