package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evvonia.torrentium.PlayerActivity;

/**
 * Builds the intent that plays a link with the player named by a setting: "INTERNAL" is the app's
 * own PlayerActivity, "VLC" and "MX" are those apps, and any other value leaves the choice of a
 * video player to the system.
 */
public class PlayerLauncher {
    public final String player;
    public final Context context;

    public PlayerLauncher(String player, Context context) {
        this.player = player;
        this.context = context;
    }

    /**
     * torrentUri is the torrent the link came from, index the file now playing and count the
     * number of files, which the internal player uses for the next episode.
     */
    public Intent createIntent(String link, String title, String subtitlePath, String torrentUri, int index, int count) {
        if ("INTERNAL".equals(player)) {
            Intent intent = new Intent(context, PlayerActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("uri", link);
            intent.putExtra("sub", subtitlePath);
            intent.putExtra("torrent", torrentUri);
            intent.putExtra("index", index);
            intent.putExtra("maxIndex", count);
            return intent;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(link), "video/*");
        intent.putExtra("title", title);
        if ("VLC".equals(player)) {
            intent.setPackage("org.videolan.vlc");
            if (!subtitlePath.isEmpty()) intent.putExtra("subtitles_location", subtitlePath);
        }
        if ("MX".equals(player)) {
            intent.setPackage("com.mxtech.videoplayer.ad");
            if (!subtitlePath.isEmpty()) intent.putExtra("subs", new Uri[]{Uri.parse(subtitlePath)});
        }
        return intent;
    }
}
