package unnamed;

import com.evvonia.torrentium.Utils.TorrentInfo;

import java.util.ArrayList;

/**
 * Listener of TorrentListManager: the loader status (1 loading, 2 and 3 done) and the list of
 * local torrents to show.
 */
public interface LocalLoadCallback {
    void onLoaderStatus(int loaderStatus);
    void onResults(ArrayList<TorrentInfo> torrentInfos);
}
