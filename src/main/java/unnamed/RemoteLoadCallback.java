package unnamed;

import com.evvonia.torrentium.Utils.TorrentInfo;

import java.util.ArrayList;

/**
 * Listener of TorrentListFetcher: a failure, the name and description of a list (its
 * "#name;description" header), the torrents of a list, or the path of a downloaded file.
 */
public interface RemoteLoadCallback {
    void onError(String message);
    void onDetailsLoaded(String name, String description);
    void onTorrentsLoaded(ArrayList<TorrentInfo> torrents);
    void onFileSaved(String path);
}
