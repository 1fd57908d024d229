package unnamed;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * TMDB client over Volley: title searches, trending, movie, show and episode details. The API
 * address, the image address and the API key come from the "tmdb_url", "tmdb_image_url" and
 * "tmdb_api_key" settings; every answer or failure arrives through a TmdbCallback.
 */
public class TmdbClient {

    public interface TmdbCallback {
        void onError(String error);
        void onSuccess(JSONObject result);
    }

    public static final String DEFAULT_API_URL = "https://api.themoviedb.org/3";
    public static final String DEFAULT_IMAGE_URL = "https://image.tmdb.org/t/p/";

    public Context context;
    public String baseUrl;
    /** Image address ending in "/": a size such as "w342" and a poster_path follow it. */
    public String imageBaseUrl;
    public String apiKey;
    public RequestQueue queue;

    public TmdbClient(Context context) {
        this.context = context;
        baseUrl = TorrentiumUtils.getStringPreference("tmdb_url", DEFAULT_API_URL, context);
        imageBaseUrl = TorrentiumUtils.getStringPreference("tmdb_image_url", DEFAULT_IMAGE_URL, context);
        apiKey = TorrentiumUtils.getStringPreference("tmdb_api_key", "", context);
        queue = Volley.newRequestQueue(context);
    }

    public void searchTvShow(String title, TmdbCallback callback) {
        get("/search/tv", "&query=" + encode(title), callback);
    }

    /** A year of 0 or less searches every year. */
    public void searchMovie(String title, int year, TmdbCallback callback) {
        get("/search/movie", "&query=" + encode(title) + (year > 0 ? "&year=" + year : ""), callback);
    }

    /** type is "all", "movie" or "tv", window "day" or "week"; empty filters are left out. */
    public void getTrending(String type, String window, String networks, String genres, TmdbCallback callback) {
        String filters = "";
        if (!networks.isEmpty()) filters += "&with_networks=" + encode(networks);
        if (!genres.isEmpty()) filters += "&with_genres=" + encode(genres);
        get("/trending/" + type + "/" + window, filters, callback);
    }

    public void getMovie(int id, TmdbCallback callback) {
        get("/movie/" + id, "", callback);
    }

    public void getTvShow(int id, TmdbCallback callback) {
        get("/tv/" + id, "", callback);
    }

    public void getEpisode(int tvId, int season, int episode, TmdbCallback callback) {
        get("/tv/" + tvId + "/season/" + season + "/episode/" + episode, "", callback);
    }

    /**
     * Name of a TMDB genre id from the genres_value (ids) and genres_name arrays, or "" when the
     * id is not listed.
     */
    public String getGenreName(int id) {
        int valuesId = context.getResources().getIdentifier("genres_value", "array", context.getPackageName());
        int namesId = context.getResources().getIdentifier("genres_name", "array", context.getPackageName());
        String[] values = context.getResources().getStringArray(valuesId);
        String[] names = context.getResources().getStringArray(namesId);
        for (int index = 0; index < values.length && index < names.length; index++) {
            if (values[index].equals(String.valueOf(id))) return names[index];
        }
        return "";
    }

    private void get(String path, String query, final TmdbCallback callback) {
        String url = baseUrl + path + "?api_key=" + encode(apiKey) + query;
        TorrentiumUtils.printDisabledLogBanner("TMDB GET " + path);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error.toString());
            }
        });
        queue.add(request);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
