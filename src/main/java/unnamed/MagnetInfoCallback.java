/*
 * Second step after adding a magnet. A successful info reply is only logged, then the parent's
 * owner selects file parent.selectedIndex of the saved torrent id; a failure reports status 4.
 */
package unnamed;

import org.json.JSONObject;

public class MagnetInfoCallback implements TorrentiumDebridClient.ResponseCallback {
    public final AddTorrentCallback parent;
    public final String torrentId;

    public MagnetInfoCallback(AddTorrentCallback parent, String torrentId) {
        this.parent = parent;
        this.torrentId = torrentId;

    }

    @Override
    public void onSuccess(JSONObject response) {
        TorrentiumUtils.printDisabledLogBanner("REALDEBRID" + response.toString());
        parent.owner.selectFile(torrentId, parent.selectedIndex);
    }

    @Override
    public void onError(String error) {
        TorrentiumUtils.printDisabledLogBanner("REALDEBRID ADD Magnet failed");
        parent.owner.listener.onStatus(4);
    }
}
