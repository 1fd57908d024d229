/*
 * Picks the next step once the account is confirmed premium; a non-premium reply reports status 16
 * and nothing further happens.
 */
package unnamed;

import org.json.JSONObject;

public class PremiumResultCallback implements TorrentiumDebridClient.ResponseCallback {
    public final PremiumCheckCallback parent;

    public PremiumResultCallback(PremiumCheckCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(JSONObject response) {
        TorrentiumUtils.printDisabledLogBanner("REALDEBRID IS PREMIUM");
        // A link that starts with http and doesn't end in "torrent" is treated as a direct link
        // and unrestricted.
        if (!parent.link.endsWith("torrent") &&
                (parent.link.startsWith("http") || parent.owner.link.startsWith("https"))
        ) {
            parent.owner.openLink(parent.link);
        }
        // This check doesn't depend on the one above, and it reads the index stored on the owner,
        // so -1 skips every torrent step. With a name, the service is searched first; without one,
        // the link is added directly.
        if (parent.owner.selectedIndex > -1) {
            if (parent.torrentName != null && !parent.torrentName.isEmpty()) {
                parent.owner.checkExistingTorrent(parent.torrentName, parent.link, parent.selectedIndex,true);
            } else {
                if (parent.link.endsWith("torrent")) {
                    parent.owner.addTorrentFile(parent.link, parent.selectedIndex);
                }
                if (parent.link.startsWith("magnet")) {
                    parent.owner.addMagnet(parent.link, parent.selectedIndex);
                }
            }
        }
    }

    @Override
    public void onError(String error) {
        TorrentiumUtils.printDisabledLogBanner("REALDEBRID NOT PREMIUM");
        parent.owner.listener.onStatus(16);
    }
}
