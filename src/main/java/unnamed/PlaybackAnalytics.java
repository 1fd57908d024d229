package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers favorite and played episodes by name in their own preferences file. Playing an episode
 * marks it the same way a long press does.
 */
public class PlaybackAnalytics {
    public final SharedPreferences preferences;

    public PlaybackAnalytics(Context context) {
        this.preferences = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }

    public boolean isFavorite(String name) {
        return preferences.contains(name);
    }

    public void addFavorite(EpisodeEvent episode) {
        preferences.edit().putInt(episode.name, episode.index).apply();
    }

    public void removeFavorite(String name) {
        preferences.edit().remove(name).apply();
    }

    /**
     * Records a played episode.
     */
    public void add(EpisodeEvent episode) {
        addFavorite(episode);
    }
}
