/*
 * Each provider is stored as an object whose "name", "url" and "description" keys hold
 * libraryName, url and remoteName. Each change loads the full list with getProviders, uses
 * removeUrl to drop every entry with the same URL, and writes the result with save. Because of
 * this, addProvider moves a replaced provider to the end of the list. Read errors are printed, and
 * the providers parsed before the failure are still returned.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stores the remote torrent lists the user added, one per URL, as a JSON array in the
 * "remote_providers" preference.
 */
public class ProviderRepository {
    public static final String PREF_PROVIDERS = "remote_providers";

    public Context context;

    public ProviderRepository(Context context) {
        this.context = context;
    }

    public ArrayList<RemoteProvider> getProviders() {
        ArrayList<RemoteProvider> providers = new ArrayList<>();
        try {
            // A missing preference reads as "[]", which gives an empty list.
            JSONArray array = new JSONArray(TorrentiumUtils.getStringPreference(PREF_PROVIDERS, "[]", context));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // An entry missing any of the three keys throws, and the loop stops there. A later
                // addProvider or deleteProvider then saves the shortened list.
                providers.add(new RemoteProvider(item.getString("name"), item.getString("url"),
                        item.getString("description")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return providers;
    }

    /** A provider with the same URL is replaced. */
    public void addProvider(RemoteProvider provider) {
        ArrayList<RemoteProvider> providers = getProviders();
        // Removing before appending keeps each URL in the list at most once.
        removeUrl(providers, provider.url);
        providers.add(provider);
        save(providers);
    }

    public void deleteProvider(RemoteProvider provider) {
        ArrayList<RemoteProvider> providers = getProviders();
        removeUrl(providers, provider.url);
        save(providers);
    }

    public boolean hasProvider(String url) {
        // Each call parses the preference again, and the URL match is exact String equality.
        for (RemoteProvider provider : getProviders()) {
            if (provider.url.equals(url)) return true;
        }
        return false;
    }

    private void removeUrl(ArrayList<RemoteProvider> providers, String url) {
        // Walking backward means removing index i does not shift entries still to be checked.
        for (int i = providers.size() - 1; i >= 0; i--) {
            if (providers.get(i).url.equals(url)) providers.remove(i);
        }
    }

    private void save(ArrayList<RemoteProvider> providers) {
        try {
            JSONArray array = new JSONArray();
            for (RemoteProvider provider : providers) {
                JSONObject item = new JSONObject();
                item.put("name", provider.libraryName);
                item.put("url", provider.url);
                item.put("description", provider.remoteName);
                array.put(item);
            }
            // If building the array throws, this write is skipped and the stored list stays as it
            // was.
            TorrentiumUtils.setStringPreference(PREF_PROVIDERS, array.toString(), context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
