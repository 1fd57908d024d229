/*
 * Second step after adding a torrent file. A successful info reply is only logged, then the
 * parent's owner selects file parent.selectedIndex of the saved torrent id; a failure reports
 * status 4, as a failed add does.
 */
package unnamed;

import org.json.JSONObject;

public class TorrentInfoCallback implements TorrentiumDebridClient.ResponseCallback {
    public final AddFileCallback parent;
    public final String torrentId;

    public TorrentInfoCallback(AddFileCallback parent, String torrentId) {
        this.parent = parent;
        this.torrentId = torrentId;
    }

    @Override
    public void onSuccess(JSONObject response) {
        TorrentiumUtils.printDisabledLogBanner("RD TORRENT INFO");
        TorrentiumUtils.printDisabledLogBanner(response.toString());
        parent.owner.selectFile(torrentId, parent.selectedIndex);
    }

    @Override
    public void onError(String error) {
        TorrentiumUtils.printDisabledLogBanner("ADD Torrent failed");
        parent.owner.listener.onStatus(4);
    }
}
