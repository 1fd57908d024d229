/*
 * Stand-in for the Real-Debrid API (api.real-debrid.com), under /debrid: the device-code sign-in
 * (/oauth/v2/device/code, /device/credentials, /token), /rest/1.0/user, the torrents routes (list,
 * info, addMagnet, addTorrent, selectFiles, delete), /unrestrict/link, and the download addresses
 * it hands out (/debrid/download/...). Accounts, their torrents and what each magnet converts to
 * come from stubs/data/debrid-account.json; the state (sign-ins, added torrents, progress) lives
 * in this server only.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DebridRoutes {

    static final String CLIENT_ID = "X245A4XAIBGVM";

    /** A device code waiting to be approved; approved on its first poll. */
    static class Device {
        JSONObject account;
        boolean approved;
        String clientId, clientSecret;
    }

    final StandInServer server;
    final JSONObject data;
    final Map<String, Device> devices = new HashMap<>();
    /** client_id + " " + client_secret + " " + code (device code or refresh token) to account. */
    final Map<String, JSONObject> grants = new HashMap<>();
    final Map<String, JSONObject> tokens = new HashMap<>();
    int counter;

    DebridRoutes(StandInServer server) throws Exception {
        this.server = server;
        data = new JSONObject(server.read("debrid-account.json"));
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            grants.put(a.getString("client_id") + " " + a.getString("client_secret") + " " + a.getString("refresh_token"), a);
        }
    }

    static void register(StandInServer server) {
        try {
            DebridRoutes routes = new DebridRoutes(server);
            server.http.createContext("/debrid/", exchange -> {
                try {
                    synchronized (routes) {
                        routes.handle(exchange);
                    }
                } catch (Exception e) {
                    StandInServer.json(exchange, 500, "{\"error\": \"internal\"}");
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().substring("/debrid".length());
        Map<String, String> q = StandInServer.query(ex);
        if (path.equals("/oauth/v2/device/code")) {
            // Only this one client id can start a sign-in here, while the real service also serves
            // the ids of other registered apps.
            if (!CLIENT_ID.equals(q.get("client_id"))) {
                error(ex, 400, "invalid_client");
                return;
            }
            String code = "DEV" + (++counter) + Long.toHexString(System.nanoTime());
            Device device = new Device();
            device.account = data.getJSONArray("accounts").getJSONObject(0);
            devices.put(code, device);
            StandInServer.json(ex, 200, new JSONObject().put("device_code", code)
                    .put("user_code", "CODE" + counter).put("interval", 1).put("expires_in", 600)
                    .put("verification_url", server.url() + "/debrid/device").toString());
        } else if (path.equals("/oauth/v2/device/credentials")) {
            Device device = devices.get(q.get("code"));
            if (device == null || !CLIENT_ID.equals(q.get("client_id"))) {
                error(ex, 403, "invalid_device_code");
            } else if (!device.approved) {
                // The code is approved with no user action: the first poll answers
                // authorization_pending and any later poll gets the credentials, while the real
                // service waits for the user to enter the user code at the verification address.
                device.approved = true;
                error(ex, 403, "authorization_pending");
            } else {
                if (device.clientId == null) {
                    device.clientId = "client-" + (++counter);
                    device.clientSecret = "secret-" + Long.toHexString(System.nanoTime());
                    grants.put(device.clientId + " " + device.clientSecret + " " + q.get("code"), device.account);
                }
                StandInServer.json(ex, 200, new JSONObject().put("client_id", device.clientId)
                        .put("client_secret", device.clientSecret).toString());
            }
        } else if (path.equals("/oauth/v2/token")) {
            Map<String, String> p = StandInServer.params(StandInServer.body(ex));
            JSONObject account = grants.get(p.get("client_id") + " " + p.get("client_secret") + " " + p.get("code"));
            if (account == null || !"http://oauth.net/grant_type/device/1.0".equals(p.get("grant_type"))) {
                error(ex, 400, "invalid_grant");
                return;
            }
            String access = "access-" + (++counter) + Long.toHexString(System.nanoTime());
            tokens.put(access, account);
            String refresh = devices.remove(p.get("code")) != null ? "refresh-" + (++counter) : p.get("code");
            grants.put(p.get("client_id") + " " + p.get("client_secret") + " " + refresh, account);
            StandInServer.json(ex, 200, new JSONObject().put("access_token", access).put("refresh_token", refresh)
                    .put("expires_in", 3600).put("token_type", "Bearer").toString());
        } else if (path.startsWith("/download/")) {
            // Every download address serves the same local file, the one the data's download entry
            // names, whatever torrent or file the path names.
            String name = data.getString("download");
            StandInServer.send(ex, 200, URLConnection.guessContentTypeFromName(name), Files.readAllBytes(new File(server.data, name).toPath()));
        } else if (path.startsWith("/rest/1.0/")) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            JSONObject account = auth == null ? null : tokens.get(auth.replace("Bearer ", ""));
            if (account == null) {
                error(ex, 401, "bad_token");
            } else if (path.equals("/rest/1.0/user")) {
                // The id here is a hash of the account's client_id, not the account number the
                // real API gives.
                StandInServer.json(ex, 200, new JSONObject().put("id", account.getString("client_id").hashCode())
                        .put("username", account.getString("username")).put("email", account.getString("email"))
                        .put("type", account.getString("type")).put("premium", account.getInt("premium")).toString());
            } else if (!"premium".equals(account.getString("type"))) {
                error(ex, 403, "permission_denied");
            } else {
                rest(ex, path.substring("/rest/1.0".length()), q, account.getJSONArray("torrents"));
            }
        } else {
            error(ex, 404, "unknown_resource");
        }
    }

    void rest(HttpExchange ex, String path, Map<String, String> q, JSONArray torrents) throws Exception {
        String[] parts = path.split("/");
        String id = parts.length > 3 ? parts[3] : "";
        int index = -1;
        for (int i = 0; i < torrents.length(); i++)
            if (torrents.getJSONObject(i).getString("id").equals(id)) index = i;
        JSONObject torrent = index < 0 ? null : torrents.getJSONObject(index);
        if (path.equals("/torrents")) {
            int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 100;
            JSONArray rows = new JSONArray();
            for (int i = 0; i < torrents.length() && i < limit; i++) {
                JSONObject row = view(torrents.getJSONObject(i));
                row.remove("files");
                rows.put(row);
            }
            StandInServer.json(ex, 200, rows.toString());
        } else if (path.equals("/torrents/addMagnet")) {
            String magnet = StandInServer.params(StandInServer.body(ex)).getOrDefault("magnet", "");
            int start = magnet.indexOf("urn:btih:");
            if (!magnet.startsWith("magnet:") || start < 0) {
                error(ex, 400, "wrong_parameter");
                return;
            }
            String hash = magnet.substring(start + 9).split("&")[0].toLowerCase();
            // A magnet missing from the data's magnets becomes a torrent with no files, named by
            // its dn or its hash, while the real service gets the file list from the swarm.
            JSONObject known = data.getJSONObject("magnets").optJSONObject(hash);
            JSONArray files = known == null ? new JSONArray() : new JSONArray(known.getJSONArray("files").toString());
            String name = known != null ? known.getString("filename") : StandInServer.params(magnet.substring(8)).getOrDefault("dn", hash);
            add(ex, torrents, name, hash, files, "magnet_conversion");
        } else if (path.equals("/torrents/addTorrent")) {
            byte[] body = ex.getRequestBody().readAllBytes();
            int[] pos = {0};
            Map<?, ?> meta;
            try {
                meta = (Map<?, ?>) bdecode(body, pos);
            } catch (RuntimeException e) {
                error(ex, 400, "upload_error");
                return;
            }
            Map<?, ?> info = (Map<?, ?>) meta.get("info");
            JSONArray files = new JSONArray();
            String name = new String((byte[]) info.get("name"), StandardCharsets.UTF_8);
            if (info.containsKey("files")) {
                for (Object f : (List<?>) info.get("files")) {
                    StringBuilder filePath = new StringBuilder("/" + name);
                    for (Object segment : (List<?>) ((Map<?, ?>) f).get("path"))
                        filePath.append('/').append(new String((byte[]) segment, StandardCharsets.UTF_8));
                    files.put(new JSONObject().put("path", filePath).put("bytes", ((Map<?, ?>) f).get("length")));
                }
            } else {
                files.put(new JSONObject().put("path", "/" + name).put("bytes", info.get("length")));
            }
            StringBuilder hash = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(java.util.Arrays.copyOfRange(body, infoStart, infoEnd)))
                hash.append(String.format("%02x", b));
            add(ex, torrents, name, hash.toString(), files, "waiting_files_selection");
        } else if (path.equals("/unrestrict/link")) {
            // A link of a finished torrent, <server>/debrid/d/<id>/<file id>, gives its download address.
            String link = StandInServer.params(StandInServer.body(ex)).getOrDefault("link", "");
            // Only links this server handed out for finished torrents can be unrestricted here,
            // while the real service also takes file-host links.
            String[] ids = link.startsWith(server.url() + "/debrid/d/") ? link.substring(server.url().length() + 10).split("/") : new String[0];
            for (int i = 0; ids.length == 2 && i < torrents.length(); i++) {
                JSONObject row = view(torrents.getJSONObject(i));
                JSONArray links = row.getJSONArray("links");
                for (int j = 0; row.getString("id").equals(ids[0]) && j < links.length(); j++) {
                    if (!links.getString(j).equals(link)) continue;
                    JSONObject file = row.getJSONArray("files").getJSONObject(Integer.parseInt(ids[1]) - 1);
                    String name = file.getString("path").substring(file.getString("path").lastIndexOf('/') + 1);
                    StandInServer.json(ex, 200, new JSONObject().put("id", ids[0] + ids[1]).put("filename", name)
                            .put("filesize", file.getLong("bytes")).put("link", link).put("host", "127.0.0.1")
                            .put("download", server.url() + "/debrid/download/" + ids[0] + ids[1] + "/" + name).toString());
                    return;
                }
            }
            error(ex, 404, "unknown_resource");
        } else if (torrent == null) {
            error(ex, 404, "unknown_resource");
        } else if (path.startsWith("/torrents/info/")) {
            // Progress grows by the data's step on each info poll rather than with time as on the
            // real service, so polling alone drives a download to downloaded.
            advance(torrent);
            StandInServer.json(ex, 200, view(torrent).toString());
        } else if (path.startsWith("/torrents/selectFiles/")) {
            String wanted = "," + StandInServer.params(StandInServer.body(ex)).getOrDefault("files", "") + ",";
            if (!torrent.getString("status").equals("waiting_files_selection")) {
                error(ex, 400, "action_already_done");
                return;
            }
            JSONArray files = torrent.getJSONArray("files");
            boolean any = false;
            for (int i = 0; i < files.length(); i++) {
                boolean on = wanted.equals(",all,") || wanted.contains("," + (i + 1) + ",");
                files.getJSONObject(i).put("selected", on ? 1 : 0);
                any |= on;
            }
            if (!any) {
                error(ex, 400, "wrong_parameter");
                return;
            }
            torrent.put("status", "downloading").put("progress", 0).put("speed", 0).put("seeders", 0);
            StandInServer.send(ex, 204, "text/plain", new byte[0]);
        } else if (path.startsWith("/torrents/delete/")) {
            torrents.remove(index);
            StandInServer.send(ex, 204, "text/plain", new byte[0]);
        } else {
            error(ex, 404, "unknown_resource");
        }
    }

    /** Puts a new torrent first on the account's list and answers its id. */
    void add(HttpExchange ex, JSONArray torrents, String name, String hash, JSONArray files, String status) throws Exception {
        String id = "T" + (++counter) + "ADD";
        long bytes = 0;
        for (int i = 0; i < files.length(); i++) bytes += files.getJSONObject(i).getLong("bytes");
        JSONObject torrent = new JSONObject().put("id", id).put("filename", name).put("hash", hash)
                .put("bytes", bytes).put("status", status).put("progress", 0).put("files", files);
        List<Object> rows = new ArrayList<>();
        rows.add(torrent);
        for (int i = 0; i < torrents.length(); i++) rows.add(torrents.get(i));
        for (int i = 0; i < rows.size(); i++) torrents.put(i, rows.get(i));
        StandInServer.json(ex, 201, new JSONObject().put("id", id).put("uri", server.url() + "/debrid/rest/1.0/torrents/info/" + id).toString());
    }

    /** The torrent as the API shows it: its files with ids, and the links of its selected files once downloaded. */
    JSONObject view(JSONObject torrent) throws Exception {
        JSONObject row = new JSONObject(torrent.toString());
        JSONArray files = row.getJSONArray("files");
        JSONArray links = new JSONArray();
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i).put("id", i + 1);
            if (!file.has("selected")) file.put("selected", 0);
            if (row.getString("status").equals("downloaded") && file.getInt("selected") == 1)
                links.put(server.url() + "/debrid/d/" + torrent.getString("id") + "/" + (i + 1));
        }
        return row.put("links", links);
    }

    /** One info poll: a magnet's conversion ends, a download gains step percent. */
    void advance(JSONObject torrent) throws Exception {
        String status = torrent.getString("status");
        if (status.equals("magnet_conversion")) {
            torrent.put("status", "waiting_files_selection");
        } else if (status.equals("downloading")) {
            int progress = Math.min(100, torrent.getInt("progress") + data.getInt("step"));
            // Speed and seeders are fixed values here, not measured.
            torrent.put("progress", progress).put("speed", 1048576).put("seeders", 8);
            if (progress == 100) {
                torrent.put("status", "downloaded");
                torrent.remove("speed");
                torrent.remove("seeders");
            }
        }
    }

    static void error(HttpExchange ex, int status, String error) throws Exception {
        // Errors carry only the error name, while the real API also sends a numeric error_code.
        StandInServer.json(ex, status, new JSONObject().put("error", error).toString());
    }

    int infoStart, infoEnd;

    /** Bencode: byte[] strings, Long integers, lists and maps; remembers where "info" lies. */
    Object bdecode(byte[] b, int[] pos) {
        char c = (char) b[pos[0]];
        if (c == 'i') {
            int end = indexOf(b, 'e', pos[0]);
            long value = Long.parseLong(new String(b, pos[0] + 1, end - pos[0] - 1, StandardCharsets.US_ASCII));
            pos[0] = end + 1;
            return value;
        }
        if (c == 'l' || c == 'd') {
            pos[0]++;
            List<Object> list = new ArrayList<>();
            Map<String, Object> map = new HashMap<>();
            while (b[pos[0]] != 'e') {
                if (c == 'l') {
                    list.add(bdecode(b, pos));
                } else {
                    String key = new String((byte[]) bdecode(b, pos), StandardCharsets.UTF_8);
                    int start = pos[0];
                    map.put(key, bdecode(b, pos));
                    if (key.equals("info")) {
                        infoStart = start;
                        infoEnd = pos[0];
                    }
                }
            }
            pos[0]++;
            return c == 'l' ? list : map;
        }
        int colon = indexOf(b, ':', pos[0]);
        int length = Integer.parseInt(new String(b, pos[0], colon - pos[0], StandardCharsets.US_ASCII));
        pos[0] = colon + 1 + length;
        return java.util.Arrays.copyOfRange(b, colon + 1, pos[0]);
    }

    static int indexOf(byte[] b, char c, int from) {
        for (int i = from; i < b.length; i++)
            if (b[i] == c) return i;
        throw new IllegalArgumentException("bad bencode");
    }
}
