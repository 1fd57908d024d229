/*
 * Handles the reply to adding a magnet: it reports status 3, takes the new torrent id and requests
 * its info. It passes itself to a MagnetInfoCallback, so the owner and selectedIndex are still at
 * hand when selectFile runs.
 */
package unnamed;

import org.json.JSONObject;

public class AddTorrentCallback implements TorrentiumDebridClient.ResponseCallback {
    public final DebridTorrentHandler owner;
    public final int selectedIndex;

    public AddTorrentCallback(DebridTorrentHandler owner, int selectedIndex) {
        this.owner = owner;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onSuccess(JSONObject response) {
        TorrentiumUtils.printDisabledLogBanner("REALDEBRID " + response.toString());
        owner.listener.onStatus(3);
        try {
            String torrentId = response.getString("id");
            owner.debridApi.getTorrentInfo(torrentId,new MagnetInfoCallback(this, torrentId));
        }catch (Exception e){
            e.printStackTrace();
            // Failing to read "id" is routed to onError, which reports status 4.
            onError("");
        }
    }

    @Override
    public void onError(String error) {
        TorrentiumUtils.printDisabledLogBanner("REALDEBRID ADD Magnet failed");
        owner.listener.onStatus(4);
    }
}
