/*
 * Downloads a plain-text torrent list over HTTP with Volley and turns it into TorrentInfo entries;
 * downloadFile also saves single files to disk. fetchDetails reads only the list's first line as a
 * header. fetchTorrentList skips that header and pulls one link per remaining line through
 * extractLink and extractTorrentName, merging each entry with torrentStore. Each request gets its
 * own queue, built on ExtendedHttpStack when isEnabled is true, and stopWhenFinished shuts that
 * queue down after the request ends. Results and failures reach the caller only through
 * RemoteLoadCallback.
 */
package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evvonia.torrentium.R;
import com.evvonia.torrentium.Utils.TorrentInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TorrentListFetcher {
    public Context context;
    public TorrentParser parser;
    public TorrentDatabase torrentStore;
    /**
     * Both fetch methods clear this list first. fetchTorrentList hands this same list object to
     * onTorrentsLoaded, so a caller holding it sees it emptied by the next fetch.
     */
    public ArrayList<TorrentInfo> torrents;

    /**
     * Caps how many response lines are read, header included, so at most 99 links are taken from
     * one list.
     */
    public int maxFiles = 100;

    public TorrentListFetcher(Context c){
        this.context = c;
        parser = new TorrentParser();
        torrentStore = new TorrentDatabase(context);
        torrents = new ArrayList<>();
    }

    /**
     * Reports the list's name and second header field through onDetailsLoaded. On a network error
     * it sends the unknown string for both and then calls onError, so the caller receives both
     * callbacks.
     */
    public void fetchDetails(final String url, final RemoteLoadCallback callback) {
        torrents.clear();

        ExtendedHttpStack extendedStack = new ExtendedHttpStack();
        RequestQueue queue;
        if (extendedStack.isEnabled(context)) {
            queue = Volley.newRequestQueue(context, extendedStack);
        } else {
            queue = Volley.newRequestQueue(context);
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TorrentiumUtils.printDisabledLogBanner("REMOTE response ");
                        if(response.isEmpty()){
                            callback.onError("empty");
                        }
                        else {
                            // Java's split drops trailing empty strings, so a response of only
                            // "\n" gives zero lines and ends in the "no files" error below.
                            String[] lines = response.split("\n");
                            String hostName = extractHost(url);
                            String defaultName =context.getString(R.string.unknown);
                            String name = defaultName;
                            if (lines.length>0) {
                                String firstLine = lines[0];
                                TorrentiumUtils.printDisabledLogBanner("DETAILS " + firstLine);
                                // A header like "#My List;Some text" yields "My List" and "Some
                                // text". "#My List" alone, or any line without a leading '#',
                                // falls back to the URL's host and the unknown string.
                                if(firstLine.startsWith("#") ){
                                    String words[] = firstLine.split(";");
                                    if(words.length>1)
                                    {
                                        name = words[0].replaceFirst("#", "");
                                         callback.onDetailsLoaded(name, words[1]);
                                    }
                                    else{
                                        callback.onDetailsLoaded(hostName, defaultName);
                                    }
                                }
                                else {
                                    callback.onDetailsLoaded(hostName, defaultName);
                                }
                            } else {
                                callback.onError("no files");
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TorrentiumUtils.printDisabledLogBanner("REMOTE error "+error.getMessage());
                String defName = context.getString(R.string.unknown);
                TorrentiumUtils.printDisabledLogBanner("DETAILS ERROR");
                callback.onDetailsLoaded(defName, defName);
                callback.onError(error.toString());

            }
        });
        // Clearing the cache makes every call hit the server rather than reuse an earlier response
        // for the same URL. The queue serves this one request, so its threads stop once it ends.
        queue.getCache().clear();
        stopWhenFinished(queue);
        queue.add(stringRequest);
    }

    /**
     * A non-empty response with more than one line leads to onTorrentsLoaded; an empty response, a
     * header-only response or a network error leads to onError.
     */
    public void fetchTorrentList(final String url, final RemoteLoadCallback callback) {
        torrents.clear();

        ExtendedHttpStack extendedStack = new ExtendedHttpStack();
        RequestQueue queue;
        if (extendedStack.isEnabled(context)) {
            queue = Volley.newRequestQueue(context, extendedStack);
        } else {
            queue = Volley.newRequestQueue(context);
        }

        TorrentiumUtils.printDisabledLogBanner("GET LIST");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TorrentiumUtils.printDisabledLogBanner("REMOTE response ");

                        if(response.isEmpty()){
                            callback.onError("empty");
                        }
                        else {
                            String[] lines = response.split("\n");

                            int filesCount = lines.length;
                            filesCount = Math.min(filesCount, maxFiles);

                            // Lines that all lack links still give onTorrentsLoaded an empty list
                            // rather than an error.
                            if (filesCount>1) {
                                for (int i = 1; i < filesCount; i++) {
                                    String currentLine = lines[i];
                                    String link = extractLink(currentLine);
                                    // An empty string from extractLink marks a line without a
                                    // usable link, and that line is skipped.
                                    if (!link.isEmpty()) {
                                        TorrentiumUtils.printDisabledLogBanner("VALID LINK "+ link);
                                        String torrentName = extractTorrentName(link);
                                        TorrentInfo torrentInfo = parser.createTorrentInfo(torrentName);
                                        torrentInfo.remotePath = link;
                                        torrentInfo.updated = 1;
                                        // Entries are keyed by filename. A known one is combined
                                        // with the stored record through Join, and a new one is
                                        // added to the store before being listed.
                                        if(torrentStore.hasTorrent(torrentInfo.filename))
                                        {
                                            TorrentInfo tInfo = torrentStore.getTorrentInfo(torrentInfo.filename);
                                            torrentInfo.Join(tInfo);
                                        }
                                        else{
                                            torrentStore.addTorrent(torrentInfo);
                                        }

                                        torrents.add(torrentInfo);
                                    }
                                }
                                callback.onTorrentsLoaded(torrents);
                            }
                            else {
                                callback.onError("no files");
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TorrentiumUtils.printDisabledLogBanner("REMOTE error "+error.getMessage());
                callback.onError(error.toString());

            }
        });
        queue.getCache().clear();
        stopWhenFinished(queue);
        queue.add(stringRequest);
    }

    public String extractHost(String url){
        final String validHostnamePartPattern = "(?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\\.)+[a-z0-9][a-z0-9-]{0,61}[a-z0-9]";

        Pattern hostNamePattern = Pattern.compile("(" + validHostnamePartPattern + ")");
        Matcher matcherHostname = hostNamePattern.matcher(url);

        String ret = "Unknown";

        if (matcherHostname.find()) {
            ret = matcherHostname.group(0);
        }

        return ret;
    }



    public String extractTorrentName(String path){
        String ret = context.getString(R.string.unknown);
        if(path==null){
            return ret;
        }

        if(path.contains("http") ) {
            int index = path.lastIndexOf('/');
            ret = path.substring(index + 1);
        }

        if(path.contains("magnet:?") ) {
            Map<String,String> map = TorrentiumUtils.parseQueryParams(path);
            if( map.containsKey("dn")){
                ret =  map.get("dn");
            }
        }
        // decode URL-escaped characters; on failure the raw name is kept
        try {
            ret = URLDecoder.decode(ret, "UTF-8");
        }
        catch (Exception e) {
        }

        return ret;
    }


    /**
     * Overwrites the file at path with the response body and reports onFileSaved only if the file
     * exists afterwards. Write failures and network errors both go to onError.
     */
    public void downloadFile(final String path, String url,  final RemoteLoadCallback callback)
    {

        ByteArrayRequest request = new ByteArrayRequest(Request.Method.GET, url, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                // A null body triggers neither callback.
                if (response != null) {

                    try {
                        // The inner finally closes the stream even when write throws, and the
                        // outer catch then turns that exception into onError.
                        FileOutputStream file = new FileOutputStream(path, false);
                        try {
                            file.write(response);
                        } finally {
                            file.close();
                        }
                        File tFile = new File(path);
                        if(tFile.exists()){
                            callback.onFileSaved(path);
                        }else {
                            callback.onError("file not created");
                        }

                    } catch (Exception e) {
                        callback.onError("File write error "+ e.getMessage());

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError("volley error "+ error.getMessage());
            }
        }, null);

        RequestQueue mRequestQueue;

        ExtendedHttpStack extendedStack = new ExtendedHttpStack();

        if (extendedStack.isEnabled(context)) {
            mRequestQueue = Volley.newRequestQueue(context, extendedStack);
        } else {
            mRequestQueue = Volley.newRequestQueue(context);
        }

        // The listener is registered before add, so the finish event of this request is not
        // missed.
        stopWhenFinished(mRequestQueue);
        mRequestQueue.add(request);
    }

    /** Stops the queue's threads once its request has finished. */
    private static void stopWhenFinished(final RequestQueue queue) {
        // Every request event reaches this listener, but only REQUEST_FINISHED stops the queue,
        // which happens after a response or an error alike.
        queue.addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) queue.stop();
            }
        });
    }




    public String extractLink(String text) {
        String containedUrl = "";
        String urlRegex = "((http|ftp|https)://([\\w+?\\.\\w+])+([a-zA-Z0-9~!@#$%^&*()_\\-=+/?.:;',]*)?)";
        Pattern r = Pattern.compile(urlRegex);
        Matcher m = r.matcher(text);
        if (m.find()) {
            if( m.group(0).contains("torrent")){
                containedUrl = m.group(0);
            }
        }
        else {
            String magnetRegex = "(magnet:\\?xt=urn:btih:[a-zA-Z0-9~!@#$%^&*()_\\-=+/?.:;',]*)";
            Pattern magnetPattern = Pattern.compile(magnetRegex);
            Matcher mm = magnetPattern.matcher(text);
            if(mm.find()){
                containedUrl = mm.group(0);
            }
        }
        // This undoes HTML escaping, so "a&amp;b" becomes "a&b".
        containedUrl = containedUrl.replace("&amp;", "&");

        return containedUrl;
    }

}
