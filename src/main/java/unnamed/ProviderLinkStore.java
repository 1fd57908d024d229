/*
 * Links are stored as objects with "id", "title" and "url", and every method re-reads the whole
 * array through readLinks. addLink takes the next id, appends the link, and then stores both the
 * array and the incremented counter. deleteLink keeps every entry whose id differs. getLinks
 * attaches the same query to each link it returns. Any failure is printed, and nothing is written
 * after the point where it failed.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stores the user's provider links (name and URL format) as a JSON array in the "provider_links"
 * preference; each link gets a new id from "provider_links_next_id".
 */
public class ProviderLinkStore {
    public static final String PREF_LINKS = "provider_links";
    public static final String PREF_NEXT_ID = "provider_links_next_id";

    public Context context;

    public ProviderLinkStore(Context context) {
        this.context = context;
    }

    public void addLink(String name, String urlFormat) {
        try {
            // The counter is stored as a string; with none stored, the first link gets id 1 and
            // the counter becomes "2". A non-numeric value throws here, so no link is added.
            int id = Integer.parseInt(TorrentiumUtils.getStringPreference(PREF_NEXT_ID, "1", context));
            JSONArray array = readLinks();
            JSONObject item = new JSONObject();
            item.put("id", id);
            item.put("title", name);
            item.put("url", urlFormat);
            array.put(item);
            TorrentiumUtils.setStringPreference(PREF_LINKS, array.toString(), context);
            // Ids are not reused after a delete: removing id 2 of ids 1, 2 and 3 still leaves the
            // next id at 4.
            TorrentiumUtils.setStringPreference(PREF_NEXT_ID, String.valueOf(id + 1), context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteLink(int id) {
        try {
            JSONArray array = readLinks();
            JSONArray kept = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                // An entry without a numeric "id" throws, and the catch then leaves the stored
                // array unchanged.
                if (array.getJSONObject(i).getInt("id") != id) kept.put(array.getJSONObject(i));
            }
            TorrentiumUtils.setStringPreference(PREF_LINKS, kept.toString(), context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Every stored link, each with query as the text its URL format receives. */
    public ProviderLink[] getLinks(String query) {
        ArrayList<ProviderLink> links = new ArrayList<>();
        try {
            JSONArray array = readLinks();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // getString throws on an entry that lacks a field, and the catch ends the loop,
                // returning only the links read before it.
                links.add(new ProviderLink(item.getInt("id"), item.getString("title"),
                        item.getString("url"), query));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return links.toArray(new ProviderLink[0]);
    }

    private JSONArray readLinks() throws Exception {
        // A missing preference parses as an empty array.
        return new JSONArray(TorrentiumUtils.getStringPreference(PREF_LINKS, "[]", context));
    }
}
