package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the chosen subtitle and audio languages of each torrent as "subtitle,audio", under a key
 * made from the torrent name.
 */
public class TorrentMetadataResolver {
    public final SharedPreferences preferences;

    public TorrentMetadataResolver(Context context) {
        this.preferences = context.getSharedPreferences("torrent_params", Context.MODE_PRIVATE);
    }

    public String makeKey(String torrentName) {
        return "params_" + torrentName;
    }

    public void saveParams(String key, String subtitle, String audio) {
        preferences.edit().putString(key, subtitle + "," + audio).apply();
    }

    /**
     * Returns "" when nothing was saved under the key.
     */
    public String loadParams(String key) {
        return preferences.getString(key, "");
    }

    public String resolveId(String torrentName) {
        return makeKey(torrentName);
    }

    public String resolveMetadata(String id) {
        return loadParams(id);
    }
}
