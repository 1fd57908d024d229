/*
 * Handles the reply to the login. Success reports status 0 and asks the service whether the
 * account is premium, handing this object to PremiumResultCallback so the link, name and index
 * carry over. A login failure reports status 1 and ends the chain.
 */
package unnamed;

import org.json.JSONObject;

public class PremiumCheckCallback implements TorrentiumDebridClient.ResponseCallback {
    public final DebridTorrentHandler owner;
    public final String link;
    public final String torrentName;
    public final int selectedIndex;

    public PremiumCheckCallback(DebridTorrentHandler owner, String link, String fileName, int selectedIndex) {
        this.owner = owner;
        this.link = link;
        this.torrentName = fileName;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onSuccess(JSONObject response) {
        owner.listener.onStatus(0);
        TorrentiumUtils.printDisabledLogBanner("REALDEBRID PREMIUM ?");
        owner.debridApi.checkPremium(new PremiumResultCallback(this));
    }

    @Override
    public void onError(String error) {
        owner.listener.onStatus(1);
    }
}
