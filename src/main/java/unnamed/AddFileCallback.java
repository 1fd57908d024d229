/*
 * Handles the reply to adding a torrent file: it reports status 3, reads the new torrent id and
 * requests that torrent's info. The TorrentInfoCallback it passes carries this callback, so the
 * owner and selectedIndex reach selectFile.
 */
package unnamed;

import org.json.JSONObject;

public class AddFileCallback implements TorrentiumDebridClient.ResponseCallback {
    public final DebridTorrentHandler owner;
    public final int selectedIndex;

    public AddFileCallback(DebridTorrentHandler owner, int selectedIndex) {
        this.owner = owner;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onSuccess(JSONObject response) {
        TorrentiumUtils.printDisabledLogBanner(response.toString());
        owner.listener.onStatus(3);
        try {
            String torrentId = response.getString("id");
            owner.debridApi.getTorrentInfo(torrentId,new TorrentInfoCallback(this, torrentId));
        }catch (Exception e){
            e.printStackTrace();
            // If "id" is missing or unreadable, the exception ends up here and reports status 4.
            onError("");
        }
    }

    @Override
    public void onError(String error) {
        TorrentiumUtils.printDisabledLogBanner("ADD Torrent failed");
        owner.listener.onStatus(4);
    }
}
