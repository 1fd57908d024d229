package unnamed;

import java.util.List;

/**
 * One file listed in a .torrent: its path inside the torrent, split into segments, and its size in
 * bytes.
 */
public class TorrentFileEntry {
    public final List<String> pathSegments;
    public final long size;

    public TorrentFileEntry(List<String> pathSegments, long size) {
        this.pathSegments = pathSegments;
        this.size = size;
    }

    public List<String> getPathSegments() {
        return pathSegments;
    }

    public long getSize() {
        return size;
    }
}
