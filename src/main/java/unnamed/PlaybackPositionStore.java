package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Playback positions in milliseconds by title, kept in memory after load() and written through to
 * their own preferences file on every change.
 */
public class PlaybackPositionStore {
    public final SharedPreferences preferences;
    public final Map<String, Long> positions = new HashMap<>();

    public PlaybackPositionStore(Context context) {
        this.preferences = context.getSharedPreferences("positions", Context.MODE_PRIVATE);
    }

    public void load() {
        positions.clear();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getValue() instanceof Long) {
                positions.put(entry.getKey(), (Long) entry.getValue());
            }
        }
    }

    public boolean hasPosition(String title) {
        return positions.containsKey(title);
    }

    /**
     * Returns 0 for a title without a stored position.
     */
    public long getPosition(String title) {
        Long position = positions.get(title);
        return position == null ? 0 : position;
    }

    public void addPosition(String title, long positionMs) {
        savePosition(title, positionMs);
    }

    public void savePosition(String title, long positionMs) {
        positions.put(title, positionMs);
        preferences.edit().putLong(title, positionMs).apply();
    }

    public void removePosition(String title) {
        positions.remove(title);
        preferences.edit().remove(title).apply();
    }
}
