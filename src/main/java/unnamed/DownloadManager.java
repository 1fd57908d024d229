/*
 * Every change reads the whole list through getAll, edits that copy and writes the full array back
 * through save under the key "items", so entries keep the order they were added in. Items are
 * rebuilt from JSON on each read, so a DownloadItem returned earlier is not linked to storage, and
 * its changes reach the list only through updateItem. JSON failures are printed rather than
 * thrown.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The stored list of downloads, kept as a JSON array in the "downloads" SharedPreferences file.
 * A download is known by its URL: a URL already listed is not added again.
 */
public class DownloadManager {
    private final SharedPreferences prefs;

    public DownloadManager(Context context) {
        prefs = context.getSharedPreferences("downloads", Context.MODE_PRIVATE);
    }

    public ArrayList<DownloadItem> getAll() {
        ArrayList<DownloadItem> items = new ArrayList<>();
        try {
            // With no "items" key the "[]" default gives an empty list; on malformed JSON the
            // catch prints the trace and returns the items parsed before the failure, possibly
            // none.
            JSONArray array = new JSONArray(prefs.getString("items", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // optString and optInt fill absent fields with "" and 0, so an entry without
                // "status" comes back as 0, which is STATUS_NEW.
                DownloadItem item = new DownloadItem(o.optString("gid"), o.optString("title"), o.optString("url"),
                        o.optString("path"), o.optInt("status"), o.optInt("progress"), o.optString("thumb"));
                // statusText is not a constructor argument, so it is restored separately after
                // each item is built.
                item.statusText = o.optString("statusText");
                items.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /** Adds item at the end; false when its URL is already listed. */
    public boolean addItem(DownloadItem item) {
        ArrayList<DownloadItem> items = getAll();
        for (DownloadItem d : items) {
            // The match is exact String equality on the URL.
            if (d.url.equals(item.url)) return false;
        }
        items.add(item);
        save(items);
        return true;
    }

    /** Replaces the stored download with the same URL. */
    public void updateItem(DownloadItem item) {
        ArrayList<DownloadItem> items = getAll();
        for (int i = 0; i < items.size(); i++) {
            // Every entry with a matching URL is replaced; when none matches, the list is saved
            // unchanged and item is not added.
            if (items.get(i).url.equals(item.url)) items.set(i, item);
        }
        save(items);
    }

    public void removeItem(String url) {
        ArrayList<DownloadItem> items = getAll();
        // Walking backward means removing index i does not shift entries still to be checked.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).url.equals(url)) items.remove(i);
        }
        save(items);
    }

    public void clearAll() {
        // Once the key is gone, getAll falls back to the "[]" default.
        prefs.edit().remove("items").apply();
    }

    private void save(ArrayList<DownloadItem> items) {
        JSONArray array = new JSONArray();
        try {
            for (DownloadItem d : items) {
                array.put(new JSONObject().put("gid", d.gid).put("title", d.title).put("url", d.url).put("path", d.path)
                        .put("status", d.status).put("progress", d.progress).put("thumb", d.thumb).put("statusText", d.statusText));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put threw, the array holds only the items before it, and that shorter array is what
        // gets written.
        prefs.edit().putString("items", array.toString()).apply();
    }
}
