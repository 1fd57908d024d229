package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Drives the aria2c daemon over JSON-RPC on 127.0.0.1 and shuts it down when the app exits.
 * AriaClient sets the port and the secret when it starts the daemon. A failed call (no daemon,
 * unknown gid, wrong secret) is logged and gives null, 0 or nothing, so no exception escapes.
 */
public class AppExitHelper {
    public static int port = 6800;
    public static String secret = "";

    /** The RPC secret the daemon runs with; empty until an AriaClient was created. */
    public static String getPin() {
        return secret;
    }

    /** Stops the daemon, and with it every download; off the calling (main) thread, as Android needs for network calls. */
    public static void terminate() {
        new Thread(() -> call("aria2.shutdown")).start();
    }

    public static void pauseAll() {
        call("aria2.pauseAll");
    }

    /** Removes every active and waiting download from the daemon. */
    public static void removeAll() {
        JSONArray keys = new JSONArray().put("gid");
        for (Object list : new Object[]{call("aria2.tellActive", keys), call("aria2.tellWaiting", 0, 1000, keys)}) {
            for (int i = 0; list instanceof JSONArray && i < ((JSONArray) list).length(); i++) {
                call("aria2.forceRemove", ((JSONArray) list).optJSONObject(i).optString("gid"));
            }
        }
    }

    public static void pause(String gid) {
        call("aria2.pause", gid);
    }

    public static void resume(String gid) {
        call("aria2.unpause", gid);
    }

    /** The daemon's tellStatus object for gid, or null when the daemon does not know it. */
    public static JSONObject getStatus(String gid) {
        Object status = call("aria2.tellStatus", gid);
        return status instanceof JSONObject ? (JSONObject) status : null;
    }

    /** Number of active downloads, 0 when the daemon does not answer. */
    public static int getRunningCount() {
        Object stat = call("aria2.getGlobalStat");
        return stat instanceof JSONObject ? ((JSONObject) stat).optInt("numActive") : 0;
    }

    /** Removes the download gid from the daemon; a finished one leaves only its stored result. */
    public static void remove(String gid) {
        if (call("aria2.forceRemove", gid) == null) call("aria2.removeDownloadResult", gid);
    }

    /** One JSON-RPC call with the secret as first parameter; returns its result or null. */
    public static Object call(String method, Object... params) {
        try {
            JSONArray args = new JSONArray().put("token:" + secret);
            for (Object param : params) args.put(param);
            JSONObject request = new JSONObject().put("jsonrpc", "2.0").put("id", method).put("method", method).put("params", args);
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/jsonrpc").openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes("UTF-8"));
            }
            // aria2 answers an error with HTTP 400 and the error object in the body.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            JSONObject response = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            connection.disconnect();
            if (response.has("error")) {
                TorrentiumUtils.log("ARIA2 " + method + " : " + response.getJSONObject("error").optString("message"));
                return null;
            }
            return response.get("result");
        } catch (Exception e) {
            TorrentiumUtils.log("ARIA2 " + method + " failed : " + e);
            return null;
        }
    }
}
