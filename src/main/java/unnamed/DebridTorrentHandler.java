/*
 * Drives a torrent through a debrid service and reports each stage to a ProgressListener as a
 * numeric status. startTorrentDownload logs in, and the premium callbacks lead on to
 * checkExistingTorrent, addTorrentFile, addMagnet or unrestrictLink. Add replies pass through info
 * callbacks to selectFile. Once a torrent id is known, pollRunnable calls pollProgress on the
 * Handler until torrentId is empty. At 100% the first link is unrestricted and passed to onLink.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;

import com.evvonia.torrentium.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DebridTorrentHandler  {

    public Runnable pollRunnable;
    public Handler handler;
    /**
     * Milliseconds between progress polls once polling has started.
     */
    public int pollInterval = 5000; // 5 seconds
    public int retryInterval = 1000; // 1 seconds
    /**
     * Id of the torrent being polled; an empty string means nothing to poll and ends the poll loop
     * on its next run.
     */
    public String torrentId;
    public String link;
    public int selectedIndex;
    public Activity activity;
    public TorrentiumDebridClient debridApi;


    /**
     * The add reply's id is fetched by AddTorrentCallback, then MagnetInfoCallback passes it on to
     * selectFile.
     */
    public void addMagnet(String magnetLink, int selectedIndex  ) {
        debridApi.addMagnet(magnetLink,  new AddTorrentCallback(this,selectedIndex));
    }

    /**
     * Reports status 2 before sending. On success, AddFileCallback and TorrentInfoCallback lead to
     * selectFile.
     */
    public void addTorrentFile(String link, int selectedIndex) {
        listener.onStatus(2);
        TorrentiumUtils.printDisabledLogBanner("ADD TORRENT FROM CONTENT URI " + link);
        debridApi.addTorrentFile(link  ,new AddFileCallback(this,selectedIndex));
    }

    /**
     * Selects file selectedIndex of torrentId, reporting 5 before the request and 6 on success.
     * Only a reply carrying "id" stores it as the polled torrent, reports 11 and posts the first
     * poll after retryInterval.
     */
    public void selectFile(String torrentId, int selectedIndex) {
        listener.onStatus(5);
        TorrentiumUtils.printDisabledLogBanner("TORRENT ADD DIALOG " + torrentId + " " + selectedIndex);
        debridApi.selectTorrentFiles(torrentId,selectedIndex,new TorrentiumDebridClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                TorrentiumUtils.printDisabledLogBanner("RD Start Torrent Success");
                listener.onStatus(6);
                TorrentiumUtils.printDisabledLogBanner(response.toString());
                try {
                    if (response.has("id")) {
                        DebridTorrentHandler.this.torrentId =  response.getString("id");
                        listener.onStatus(11);
                        handler.postDelayed(pollRunnable, retryInterval);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                TorrentiumUtils.printDisabledLogBanner("RD Start Torrent failed");
                listener.onStatus(7);
            }

        });
    }

    public void openLink(String link) {
        unrestrictLink(link);
    }

    /**
     * onProgress gets a percent and a display line, onLink the final unrestricted URL, and
     * onStatus the numeric stage codes.
     */
    public interface ProgressListener {
        void onProgress(int percent,String s);
        void onLink(String link);
        void onStatus(int code);
    }

    public ProgressListener listener;

    public DebridTorrentHandler(Activity activity, ProgressListener listener ) {
        this.activity = activity;
        this.listener = listener;
        this.torrentId = "";
        this.debridApi = new TorrentiumDebridClient(activity);
        // A Handler built without a Looper binds to the calling thread's looper, so the
        // constructor needs a thread that has one.
        this.handler = new Handler();
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                // pollProgress only sends the info request and returns true while an id is set.
                // The reply arrives later, so the loop ends on the run after torrentId is cleared.
                if (pollProgress()) {
                    handler.postDelayed(pollRunnable, pollInterval);
                }  else {
                    TorrentiumUtils.printDisabledLogBanner("REALDEBRID HANDLER STOP");
                    handler.removeCallbacks(pollRunnable);
                }
            }
        };
    }

    /**
     * Clears torrentId as well as the queued poll, so a run that is already dispatched finds no id
     * and stops; then reports 15.
     */
    public void stopPolling() {
        torrentId = "";
        handler.removeCallbacks(pollRunnable);
        listener.onStatus(15);
    }

    /**
     * Stores the link and index on this handler, then logs in; PremiumCheckCallback and
     * PremiumResultCallback decide the next step.
     */
    public void startTorrentDownload(String torrentLink, String fileName, int selectedIndex ) {
        this.link = torrentLink;
        this.selectedIndex = selectedIndex;
        debridApi.login(new PremiumCheckCallback(this,torrentLink,fileName,selectedIndex),true);
    }


    /**
     * Looks the torrent up by name and link. For a found torrent, waiting_files_selection or
     * magnet_conversion goes to selectFile, the four active states start polling, and any other
     * status goes to onError.
     */
    public void checkExistingTorrent(String fileName, String torrentLink,int selectedIndex,boolean isResource ) {

        TorrentiumUtils.printDisabledLogBanner("REALDEBRID TORRENT EXIST\n"+fileName+"\n"+torrentLink+"\n"+selectedIndex);
        debridApi.checkTorrentExists(fileName, torrentLink, new TorrentiumDebridClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                listener.onStatus(3);
                    TorrentiumUtils.printDisabledLogBanner("REALDEBRID TORRENT FILENAME exist");
                    try {
                        // A reply without "id" or "status" stops here, with only status 3
                        // reported.
                        if (response.has("id")) {
                            torrentId = response.getString("id");
                            if (response.has("status")) {
                                String status = response.getString("status");
                                TorrentiumUtils.printDisabledLogBanner("REALDEBRID TORRENT STATUS " + status );
                                if (status.equals("waiting_files_selection") || status.equals("magnet_conversion")) {
                                    listener.onStatus(5);
                                    TorrentiumUtils.printDisabledLogBanner("REALDEBRID TORRENT ADD DIALOG INDEX " + selectedIndex );
                                    selectFile(torrentId,selectedIndex);
                                } else if ( status.equals("downloading") ||
                                        status.equals("downloaded") ||
                                        status.equals("uploading") ||
                                        status.equals("compressing")) {
                                    listener.onStatus(11);
                                    TorrentiumUtils.printDisabledLogBanner("REALDEBRID TORRENT ALREADY is downloading ot downloaded " + torrentId);
                                    handler.postDelayed(pollRunnable, retryInterval);
                                } else {
                                    // An unknown status runs the not-found branch below, so the
                                    // link is added again; for example, a magnet link goes to
                                    // addMagnet.
                                    onError(status);
                                }
                            }
                        }

                    }catch (Exception e) {
                        e.printStackTrace();
                        onError("error");
                    }

            }

            @Override
            public void onError(String error) {
                TorrentiumUtils.printDisabledLogBanner("TORRENT NOT EXIST ! " + torrentLink);
                // The two checks are separate: a link ending in "torrent" is added as a file, one
                // starting with "magnet" as a magnet, and any other link adds nothing.
                if (torrentLink.endsWith("torrent")) {
                    addTorrentFile(torrentLink,selectedIndex);
                }

                if (torrentLink.startsWith("magnet")){
                    addMagnet(torrentLink,selectedIndex);
                }

            }
        });
    }

    /**
     * Reports 8; on success it reports 9 and passes the reply's "download" URL to onLink, and a
     * reply without that field reports 10.
     */
    public void unrestrictLink(String link) {
        listener.onStatus(8);
        debridApi.unrestrictLink(link, new TorrentiumDebridClient.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                TorrentiumUtils.printDisabledLogBanner("DEBRID UNRESTRICTED");
                try {
                    String downloadLink = response.getString("download");
                    TorrentiumUtils.printDisabledLogBanner("UNRESTRICTED URL " + downloadLink);
                    listener.onStatus(9);
                    listener.onLink(downloadLink);
                } catch (Exception e) {
                    TorrentiumUtils.printDisabledLogBanner("ERROR");
                    e.printStackTrace();
                    onError("error parse link");
                }
            }

            @Override
            public void onError(String error) {
                listener.onStatus(10);
                TorrentiumUtils.printDisabledLogBanner("REALDEBRID NO UNRESTRICTED");
            }
        });
    }

    /**
     * Returns only whether a request was sent: true while torrentId is set, false with status 14
     * when it is empty. The reply is handled asynchronously below.
     */
    public boolean pollProgress() {
        TorrentiumUtils.printDisabledLogBanner("REALDEBIRD progress id " + torrentId );
        if (!torrentId.isEmpty()) {

            debridApi.getTorrentInfo(torrentId, new TorrentiumDebridClient.ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {

                        // An "error" field clears the id and reports 13, so the next scheduled run
                        // stops the loop.
                        if (response.has("error"))
                        {
                            torrentId = "";
                            TorrentiumUtils.printDisabledLogBanner("REALDEBRID Torrent progress error");
                            TorrentiumUtils.printDisabledLogBanner(response.getString("error"));
                            listener.onStatus(13);
                            return;
                        }


                        int progress = response.getInt("progress");

                        // Zero progress shows no percentage: 0 gives "" while 42 gives "42%".
                        String progressText = progress > 0 ? progress+"%" : "";

                        String seedsCount = "";

                        String separator = "";

                        if (response.has("seeders")) {
                            int seeders = response.getInt("seeders");

                            // For example, 3 seeders at 42% give "42% - 3 " plus the plural word,
                            // and 0 seeders at 0% show only the looking-for-seeders text.
                            seedsCount = seeders +" "+ activity.getResources().getQuantityString(R.plurals.seeders,seeders);

                            if (seeders == 0 && progress == 0)
                                seedsCount = activity.getString(R.string.looking_seeders);

                            if (progress > 0)
                                separator = " - ";
                        }


                        String statusString = progressText +  separator + seedsCount;


                        listener.onProgress(progress,statusString);
                        // At exactly 100 the id is cleared and the queued poll removed before
                        // unrestricting, so the loop ends; status 12 comes before the unrestrict
                        // codes 8 to 10.
                        if (progress == 100) {
                            torrentId = "";
                            JSONArray links = response.getJSONArray("links");
                            TorrentiumUtils.printDisabledLogBanner(response.toString());
                            handler.removeCallbacks(pollRunnable);
                            listener.onStatus(12);
                            // Only the first link is unrestricted; with an empty array, status 12
                            // is the last code reported.
                            if (links.length() > 0) {
                                unrestrictLink((String) links.get(0));
                            }

                        }
                    }  catch (Exception e) {
                        // A parse failure, such as a missing "progress", clears the id without a
                        // status; the next run then reports 14 and stops.
                        torrentId = "";
                        TorrentiumUtils.printDisabledLogBanner("Torrent progress error");
                    }
                }

                @Override
                public void onError(String error) {
                    torrentId = "";
                    listener.onStatus(13);
                }
            });

        } else {
            listener.onStatus(14);
            return false;
        }
        return true;
    }
}
