/*
 * Wraps the debrid service's REST API in callback-style calls that share one Volley queue. Each
 * public operation builds a path and hands it to send, which attaches the stored access token,
 * parses the answer into a JSONObject and reports through a ResponseCallback. Sign-in runs
 * startDeviceSignIn and then requestToken, which writes access_token and refresh_token to the
 * preferences. Later, login reuses refresh_token with the stored client id and secret, and logout
 * blanks all four. Multi-step flows such as device sign-in and getMagnetFiles chain callbacks and
 * re-post themselves on the main-thread handler, keeping their mutable state in one-element
 * arrays.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.evvonia.torrentium.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Client of the Real-Debrid REST API. Its base address is the "debrid_url" setting. Sign-in is the
 * device-code flow for open source apps; the tokens it gives are kept in the preferences, where
 * "refresh_token" tells whether the user is signed in. Every answer reaches a ResponseCallback on
 * the main thread; a JSON array answer comes as {"results": [...]}.
 */
public class TorrentiumDebridClient {

    /**
     * Implementations get either the parsed answer or a text message. The message is the service's
     * "error" field, an HTTP status, a transport error or a message made by this class, such as
     * "not logged in".
     */
    public interface ResponseCallback {
        void onSuccess(JSONObject response);

        void onError(String error);
    }

    public static final String DEFAULT_URL = "https://api.real-debrid.com";
    /**
     * The client id Real-Debrid gives to open source apps.
     */
    public static final String CLIENT_ID = "X245A4XAIBGVM";
    /**
     * Sent as grant_type to the token endpoint both when trading the device code and when
     * refreshing.
     */
    public static final String GRANT_TYPE = "http://oauth.net/grant_type/device/1.0";
    /**
     * A magnet's file list is read once its conversion ends: at most this many polls, one a second.
     */
    public static final int MAGNET_POLLS = 60;

    public final Context context;
    public final String baseUrl;
    /**
     * One queue per client instance. Every request of this class goes through it, including the
     * plain downloads in addTorrentFile.
     */
    public final RequestQueue queue;
    /**
     * Bound to the main looper, so the delayed polls of device sign-in and magnet conversion run
     * on the main thread, where the dialog is also touched.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public TorrentiumDebridClient(Context context) {
        this.context = context;
        // Read once here, so a later change of "debrid_url" only reaches clients created after it.
        this.baseUrl = TorrentiumUtils.getStringPreference("debrid_url", DEFAULT_URL, context);
        this.queue = Volley.newRequestQueue(context);
    }

    /**
     * Refreshes the access token from the stored credentials. Without them, an interactive call
     * starts the device-code sign-in and shows the code to enter; otherwise it fails.
     */
    public void login(final ResponseCallback callback, boolean interactive) {
        String refreshToken = TorrentiumUtils.getStringPreference("refresh_token", "", context);
        String clientId = TorrentiumUtils.getStringPreference("debrid_client_id", "", context);
        // Both the refresh token and the client id must be stored; the secret is read even when
        // empty and passed on as is.
        if (!refreshToken.isEmpty() && !clientId.isEmpty()) {
            requestToken(clientId, TorrentiumUtils.getStringPreference("debrid_client_secret", "", context), refreshToken, callback);
        } else if (interactive) {
            startDeviceSignIn(callback);
        } else {
            callback.onError("not logged in");
        }
    }

    /**
     * Blanking refresh_token is what makes login treat the user as signed out; later requests
     * carry no Authorization header because the access token is empty.
     */
    public void logout() {
        TorrentiumUtils.setStringPreference("refresh_token", "", context);
        TorrentiumUtils.setStringPreference("access_token", "", context);
        TorrentiumUtils.setStringPreference("debrid_client_id", "", context);
        TorrentiumUtils.setStringPreference("debrid_client_secret", "", context);
    }

    public void startDeviceSignIn(final ResponseCallback callback) {
        // The answer supplies device_code, user_code and verification_url, and optionally interval
        // and expires_in, all used below.
        send(Request.Method.GET, "/oauth/v2/device/code?client_id=" + CLIENT_ID + "&new_credentials=yes", null, null, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject code) {
                try {
                    final String deviceCode = code.getString("device_code");
                    // Seconds become milliseconds with a floor of one second: interval 5 or a
                    // missing interval gives 5000 ms, and 0 gives 1000 ms.
                    final long interval = Math.max(1, code.optLong("interval", 5)) * 1000;
                    // Absolute deadline: expires_in 600 gives now plus 600000 ms; a poll that runs
                    // after it dismisses the dialog and fails.
                    final long expiry = System.currentTimeMillis() + code.optLong("expires_in", 600) * 1000;
                    // An array, so the cancel button and the anonymous poll share one mutable
                    // flag; once it is set, pending polls and late answers stop without calling
                    // back again.
                    final boolean[] cancelled = {false};
                    // Not cancelable, so the dialog only closes through the cancel button, expiry
                    // or a successful poll.
                    final AlertDialog dialog = new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.login_real))
                            .setMessage(code.getString("verification_url") + "\n\n" + code.getString("user_code"))
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    cancelled[0] = true;
                                    callback.onError("cancelled");
                                }
                            })
                            .setCancelable(false)
                            .create();
                    dialog.show();
                    // Asks for the credentials each interval until the user has entered the code,
                    // then trades the device code for the tokens.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Keeps a handle on this Runnable so the inner error callback can
                            // re-post the same poll.
                            final Runnable poll = this;
                            if (cancelled[0]) return;
                            if (System.currentTimeMillis() > expiry) {
                                dialog.dismiss();
                                callback.onError("device code expired");
                                return;
                            }
                            // This request fails until the user has entered the code, and each
                            // failure re-posts the poll after interval. Every error is handled
                            // this way, not just a pending authorization, until expiry ends it.
                            send(Request.Method.GET, "/oauth/v2/device/credentials?client_id=" + CLIENT_ID + "&code=" + Uri.encode(deviceCode), null, null, new ResponseCallback() {
                                @Override
                                public void onSuccess(JSONObject credentials) {
                                    // A credentials answer that arrives after cancel is dropped,
                                    // so the callback is not reached a second time.
                                    if (cancelled[0]) return;
                                    dialog.dismiss();
                                    String clientId = credentials.optString("client_id");
                                    String clientSecret = credentials.optString("client_secret");
                                    // The client id and secret are stored before the token
                                    // exchange so that login can refresh with them later, together
                                    // with the refresh_token that requestToken stores.
                                    TorrentiumUtils.setStringPreference("debrid_client_id", clientId, context);
                                    TorrentiumUtils.setStringPreference("debrid_client_secret", clientSecret, context);
                                    // Here the device code goes in the code field, with the same
                                    // grant type as a refresh.
                                    requestToken(clientId, clientSecret, deviceCode, callback);
                                }

                                @Override
                                public void onError(String error) {
                                    handler.postDelayed(poll, interval);
                                }
                            });
                        }
                    }, interval);
                } catch (Exception e) {
                    callback.onError(e.toString());
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * code is the device code at sign-in and the refresh token afterwards.
     */
    public void requestToken(String clientId, String clientSecret, String code, final ResponseCallback callback) {
        // Sent as a form through getParams, since no raw body is given.
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("code", code);
        params.put("grant_type", GRANT_TYPE);
        send(Request.Method.POST, "/oauth/v2/token", params, null, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject token) {
                // An answer without access_token fails and leaves the stored tokens unchanged.
                if (!token.has("access_token")) {
                    callback.onError("no access token");
                    return;
                }
                TorrentiumUtils.setStringPreference("access_token", token.optString("access_token"), context);
                // optString gives "" when the answer has no refresh_token, which leaves login
                // treating the user as signed out.
                TorrentiumUtils.setStringPreference("refresh_token", token.optString("refresh_token"), context);
                callback.onSuccess(token);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    public void getUserInfo(ResponseCallback callback) {
        send(Request.Method.GET, "/rest/1.0/user", null, null, callback);
    }

    /**
     * Succeeds with the user info when the account type is "premium".
     */
    public void checkPremium(final ResponseCallback callback) {
        getUserInfo(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject user) {
                // Any other type, or a missing one, fails with "not premium".
                if ("premium".equals(user.optString("type"))) {
                    callback.onSuccess(user);
                } else {
                    callback.onError("not premium");
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    public void listTorrents(int limit, ResponseCallback callback) {
        // The list comes back as a JSON array, so callers read it from "results".
        send(Request.Method.GET, "/rest/1.0/torrents?limit=" + limit, null, null, callback);
    }

    public void getTorrentInfo(String torrentId, ResponseCallback callback) {
        // Uri.encode keeps an id with reserved characters inside one path segment.
        send(Request.Method.GET, "/rest/1.0/torrents/info/" + Uri.encode(torrentId), null, null, callback);
    }

    public void deleteTorrent(final String torrentId) {
        // The outcome only goes to the log banner helper; callers get no callback.
        send(Request.Method.DELETE, "/rest/1.0/torrents/delete/" + Uri.encode(torrentId), null, null, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                TorrentiumUtils.printDisabledLogBanner("REALDEBRID deleted " + torrentId);
            }

            @Override
            public void onError(String error) {
                TorrentiumUtils.printDisabledLogBanner("REALDEBRID delete failed " + error);
            }
        });
    }

    public void addMagnet(String magnet, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("magnet", magnet);
        send(Request.Method.POST, "/rest/1.0/torrents/addMagnet", params, null, callback);
    }

    /**
     * Uploads a .torrent given as a content or file URI, a file path, or an http(s) address that
     * is downloaded first.
     */
    public void addTorrentFile(String link, final ResponseCallback callback) {
        // Any link starting with "http", https included, is fetched first.
        if (link.startsWith("http")) {
            // The empty token means the download carries no Authorization header. The raw bytes
            // come back unparsed because this request bypasses send.
            queue.add(new DebridRequest(Request.Method.GET, link, null, null, "", new Response.Listener<byte[]>() {
                @Override
                public void onResponse(byte[] data) {
                    // The fetched bytes become the raw body, sent with the bittorrent content type
                    // that DebridRequest sets.
                    send(Request.Method.PUT, "/rest/1.0/torrents/addTorrent", null, data, callback);
                }
            }, errorListener(callback)));
            return;
        }
        try {
            byte[] data;
            // A prefix check only: strings starting with "content" or "file" go through the
            // content resolver, and anything else is read as a path.
            if (TorrentiumUtils.StringUtils.isContentOrFileUri(link)) {
                InputStream in = context.getContentResolver().openInputStream(Uri.parse(link));
                if (in == null) throw new IOException("cannot open " + link);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                in.close();
                data = out.toByteArray();
            } else {
                data = TorrentiumUtils.readFileBytes(link);
            }
            // A read failure never reaches this PUT; it goes to onError with the exception text.
            send(Request.Method.PUT, "/rest/1.0/torrents/addTorrent", null, data, callback);
        } catch (IOException e) {
            callback.onError(e.toString());
        }
    }

    /**
     * fileIndex is the 1-based position of the file in the torrent, which is its file id. The
     * service answers with no content, so success hands back {"id": torrentId}.
     */
    public void selectTorrentFiles(final String torrentId, int fileIndex, final ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Only one file is selected: fileIndex 2 sends files=2.
        params.put("files", String.valueOf(fileIndex));
        send(Request.Method.POST, "/rest/1.0/torrents/selectFiles/" + Uri.encode(torrentId), params, null, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // An empty answer parses to {}, so the id is added; an answer that already has
                    // an id keeps it.
                    if (!response.has("id")) response.put("id", torrentId);
                    callback.onSuccess(response);
                } catch (Exception e) {
                    callback.onError(e.toString());
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    public void unrestrictLink(String link, ResponseCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("link", link);
        send(Request.Method.POST, "/rest/1.0/unrestrict/link", params, null, callback);
    }

    /**
     * Adds the magnet and, once its conversion is over, answers with the torrent info, whose
     * "files" (path, bytes) and "hash" list it. The torrent stays on the account, waiting for a
     * file selection.
     */
    public void getMagnetFiles(String magnet, final ResponseCallback callback) {
        addMagnet(magnet, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject added) {
                // optString gives "" when the answer has no id, which is caught here before any
                // polling.
                final String torrentId = added.optString("id");
                if (torrentId.isEmpty()) {
                    callback.onError("no torrent id");
                    return;
                }
                // The counter is shared across re-posts of the same Runnable.
                final int[] polls = {0};
                // Runs once straight away, then is re-posted every second while the conversion is
                // pending.
                new Runnable() {
                    @Override
                    public void run() {
                        final Runnable poll = this;
                        getTorrentInfo(torrentId, new ResponseCallback() {
                            @Override
                            public void onSuccess(JSONObject info) {
                                String status = info.optString("status");
                                // Only these two statuses count as pending. Any other status ends
                                // polling through onSuccess, so callers see it in info's "status".
                                if (status.equals("magnet_conversion") || status.equals("queued")) {
                                    // The first check counts as poll 1, so with MAGNET_POLLS at 60
                                    // the 60th pending answer fails. That makes at most 60 info
                                    // requests about one second apart.
                                    if (++polls[0] >= MAGNET_POLLS) {
                                        callback.onError("magnet conversion timed out");
                                    } else {
                                        handler.postDelayed(poll, 1000);
                                    }
                                } else {
                                    callback.onSuccess(info);
                                }
                            }

                            @Override
                            public void onError(String error) {
                                callback.onError(error);
                            }
                        });
                    }
                }.run();
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Looks for a torrent of the account named fileName, or one with the magnet's info hash that
     * still waits for its file selection, and answers with that row (id, status, ...). No match
     * goes to onError.
     */
    public void checkTorrentExists(final String fileName, final String torrentLink, final ResponseCallback callback) {
        // "/movie.mkv" and "movie.mkv" are both compared as "movie.mkv" against the row's
        // filename.
        final String name = fileName.startsWith("/") ? fileName.substring(1) : fileName;
        String hash = "";
        int start = torrentLink.indexOf("urn:btih:");
        if (torrentLink.startsWith("magnet") && start > -1) {
            // "urn:btih:" is 9 characters long: "magnet:?xt=urn:btih:ABC&dn=x" gives "ABC". The
            // comparison below ignores case.
            hash = torrentLink.substring(start + 9).split("&")[0];
        }
        final String infoHash = hash;
        // Only the first 100 torrents of the account list are searched.
        listTorrents(100, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray rows = response.optJSONArray("results");
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    JSONObject row = rows.optJSONObject(i);
                    if (row == null) continue;
                    String status = row.optString("status");
                    // A hash match only counts while the torrent waits for file selection or
                    // conversion; a name match counts at any status.
                    boolean waiting = status.equals("waiting_files_selection") || status.equals("magnet_conversion");
                    // Rows are checked in list order, and the first match wins.
                    if (row.optString("filename").equals(name)
                            || (!infoHash.isEmpty() && waiting && row.optString("hash").equalsIgnoreCase(infoHash))) {
                        callback.onSuccess(row);
                        return;
                    }
                }
                callback.onError("not found");
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Sends a request to baseUrl + path with the access token. params go as a form, body as the
     * raw request body. An empty answer succeeds as an empty object.
     */
    public void send(int method, String path, Map<String, String> params, byte[] body, final ResponseCallback callback) {
        // Read at every send, so a token stored by requestToken is used by the next request.
        String token = TorrentiumUtils.getStringPreference("access_token", "", context);
        queue.add(new DebridRequest(method, baseUrl + path, params, body, token, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] data) {
                // Trimmed, so a whitespace-only answer counts as empty.
                String text = new String(data, StandardCharsets.UTF_8).trim();
                JSONObject response;
                try {
                    // An empty body, including the empty array that parseNetworkResponse gives for
                    // no data, becomes {}.
                    if (text.isEmpty()) {
                        response = new JSONObject();
                    } else if (text.startsWith("[")) {
                        response = new JSONObject().put("results", new JSONArray(text));
                    } else {
                        response = new JSONObject(text);
                    }
                } catch (Exception e) {
                    // Malformed JSON fails with the parser's message, and onSuccess is not called.
                    callback.onError("bad answer: " + e.getMessage());
                    return;
                }
                callback.onSuccess(response);
            }
        }, errorListener(callback)));
    }

    /**
     * Reports the service's "error" text when the answer has one, else the transport error.
     */
    public Response.ErrorListener errorListener(final ResponseCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The fallback when there is no response body, as with a timeout or a lost
                // connection.
                String message = error.toString();
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        message = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8)).getString("error");
                    } catch (Exception ignored) {
                        // A body that is not JSON or lacks "error" gives the status instead, for
                        // example "HTTP 503".
                        message = "HTTP " + error.networkResponse.statusCode;
                    }
                }
                callback.onError(message);
            }
        };
    }

    /**
     * A request whose answer is the raw body, sent uncached and not retried.
     */
    public static class DebridRequest extends Request<byte[]> {
        public final Map<String, String> params;
        public final byte[] body;
        /**
         * An empty token means no Authorization header is sent.
         */
        public final String token;
        public final Response.Listener<byte[]> listener;

        public DebridRequest(int method, String url, Map<String, String> params, byte[] body, String token,
                             Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.params = params;
            this.body = body;
            this.token = token;
            this.listener = listener;
            setShouldCache(false);
            // A 30000 ms timeout and zero retries, so a POST such as addMagnet is sent only once.
            setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<>();
            // A token "abc" gives the header value "Bearer abc".
            if (!token.isEmpty()) headers.put("Authorization", "Bearer " + token);
            return headers;
        }

        @Override
        protected Map<String, String> getParams() {
            // Null for calls without form params, in which case Volley sends no form body.
            return params;
        }

        @Override
        public String getBodyContentType() {
            // Raw bodies here are only .torrent uploads; every other request keeps Volley's form
            // content type.
            return body != null ? "application/x-bittorrent" : super.getBodyContentType();
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            return body != null ? body : super.getBody();
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            // A null body becomes an empty array, so send always has bytes to decode.
            return Response.success(response.data == null ? new byte[0] : response.data, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(byte[] data) {
            // Volley calls this on its delivery thread, which for newRequestQueue is the main
            // thread.
            listener.onResponse(data);
        }
    }
}
