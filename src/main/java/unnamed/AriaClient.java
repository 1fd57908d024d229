package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * Starts the aria2c daemon through RootShell, with JSON-RPC on a loopback port and a secret, and
 * adds downloads to it. The binary is the "aria2c_path" setting (default: libaria2c.so in the
 * app's native library folder), the port the "aria2c_port" setting (default 6800); the secret is
 * made once and kept in "aria2c_secret". The "maxThread", "downloadSpeed" and "streamAlgo" settings
 * become the daemon's max-concurrent-downloads, max-overall-download-limit and stream-piece-selector;
 * "cacheSize", its disk-cache, is only taken when the daemon starts. Status codes given to
 * StateCallback: 3 the daemon is not running, 4 it runs, 7 a download was added (info: "result"
 * its gid, "path" its file), 8 adding failed.
 */
public class AriaClient {
    public String downloadDir;

    public interface StateCallback {
        void onStatus(int status, JSONObject info);
    }

    /** Starts the daemon when none answers, waits up to two seconds for it, then reports 3 or 4. */
    public AriaClient(Context context, String downloadDir, boolean useRoot, StateCallback callback) {
        this.downloadDir = downloadDir;
        AppExitHelper.port = TorrentiumUtils.getIntPreference("aria2c_port", 6800, context);
        AppExitHelper.secret = TorrentiumUtils.getStringPreference("aria2c_secret", "", context);
        if (AppExitHelper.secret.isEmpty()) {
            AppExitHelper.secret = Long.toHexString(new SecureRandom().nextLong());
            TorrentiumUtils.setStringPreference("aria2c_secret", AppExitHelper.secret, context);
        }
        if (AppExitHelper.call("aria2.getVersion") == null) {
            String binary = TorrentiumUtils.getStringPreference("aria2c_path", context.getApplicationInfo().nativeLibraryDir + "/libaria2c.so", context);
            new RootShell(useRoot).runCommand("aria2c", new String[]{binary, "--enable-rpc=true",
                    "--rpc-listen-port=" + AppExitHelper.port, "--rpc-secret=" + AppExitHelper.secret,
                    "--dir=" + downloadDir, "--continue=true", "--daemon=true",
                    "--disk-cache=" + TorrentiumUtils.getStringPreference("cacheSize", "16M", context)});
            // The daemon opens its RPC port a moment after the command returns.
            for (int i = 0; i < 20 && AppExitHelper.call("aria2.getVersion") == null; i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        try {
            // Set on every start, so changed settings reach a daemon that already ran.
            AppExitHelper.call("aria2.changeGlobalOption", new JSONObject()
                    .put("max-concurrent-downloads", TorrentiumUtils.getStringPreference("maxThread", "4", context))
                    .put("max-overall-download-limit", TorrentiumUtils.getStringPreference("downloadSpeed", "0", context))
                    .put("stream-piece-selector", TorrentiumUtils.getStringPreference("streamAlgo", "inorder", context)));
        } catch (JSONException ignored) {
        }
        callback.onStatus(AppExitHelper.call("aria2.getVersion") != null ? 4 : 3, null);
    }

    /** Adds url to the daemon, saved under downloadDir, and reports 7 with its gid and path, or 8. */
    public void startDownload(String url, StateCallback callback) {
        try {
            Object gid = AppExitHelper.call("aria2.addUri", new JSONArray().put(url), new JSONObject().put("dir", downloadDir));
            if (gid == null) {
                callback.onStatus(8, null);
                return;
            }
            // The file name is known once the server answered; before that it is the URL's.
            JSONObject status = AppExitHelper.getStatus((String) gid);
            String path = status != null ? status.getJSONArray("files").getJSONObject(0).optString("path") : "";
            if (path.isEmpty()) path = downloadDir + "/" + TorrentiumUtils.getUrlLastSegment(url);
            callback.onStatus(7, new JSONObject().put("result", gid).put("path", path));
        } catch (JSONException e) {
            callback.onStatus(8, null);
        }
    }
}
