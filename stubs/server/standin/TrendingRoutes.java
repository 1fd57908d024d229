/*
 * Stand-in for TMDB's trending and detail routes (api.themoviedb.org/3), as TmdbClient calls
 * them: /trending/{all|movie|tv}/{day|week} (with_networks, with_genres) and /movie/{id},
 * /tv/{id}. Answers from the titles of stubs/data/tmdb-trending.json: a title is trending in the
 * windows its "trending" field names; a list item carries the fields the library reads.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * Each request re-reads tmdb-trending.json; trending keeps titles of the path's type (or all) and
 * window that hold every id of the given filters, cut to list fields by item, while details gives
 * the whole title of that type and id without trending and media_type, and a bad path gets TMDB's
 * 404.
 */
class TrendingRoutes {

    static void register(StandInServer server) {
        server.http.createContext("/tmdb/3/trending/", exchange -> trending(server, exchange));
        server.http.createContext("/tmdb/3/movie/", exchange -> details(server, exchange, "movie"));
        server.http.createContext("/tmdb/3/tv/", exchange -> details(server, exchange, "tv"));
    }

    private static JSONArray titles(StandInServer server) throws IOException {
        try {
            return new JSONArray(server.read("tmdb-trending.json"));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void trending(StandInServer server, HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");  // "", tmdb, 3, trending, type, window
        Map<String, String> query = StandInServer.query(exchange);
        if (path.length != 6) {
            TmdbRoutes.notFound(exchange);
            return;
        }
        try {
            JSONArray all = titles(server), results = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject title = all.getJSONObject(i);
                if ((path[4].equals("all") || path[4].equals(title.getString("media_type")))
                        && title.getJSONArray("trending").toString().contains("\"" + path[5] + "\"")
                        && hasIds(title.optJSONArray("networks"), query.get("with_networks"))
                        && hasIds(title.optJSONArray("genres"), query.get("with_genres")))
                    results.put(item(title));
            }
            // No api_key is checked and page is ignored, so this is always page 1 of 1, unlike
            // TMDB, which rejects calls without a key and pages trending lists.
            JSONObject answer = new JSONObject().put("page", 1).put("results", results)
                    .put("total_pages", 1).put("total_results", results.length());
            StandInServer.json(exchange, 200, answer.toString());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** True when every id of the comma-separated filter is among the objects' ids (no filter: true). */
    private static boolean hasIds(JSONArray objects, String filter) throws Exception {
        if (filter == null || filter.isEmpty())
            return true;
        for (String id : filter.split(",")) {
            boolean found = false;
            for (int i = 0; objects != null && i < objects.length(); i++)
                found |= String.valueOf(objects.getJSONObject(i).getInt("id")).equals(id.trim());
            if (!found)
                return false;
        }
        return true;
    }

    /** A trending list item: the title without its details, genres as genre_ids. */
    private static JSONObject item(JSONObject title) throws Exception {
        JSONObject item = new JSONObject();
        for (String key : new String[]{"id", "media_type", "original_title", "original_name", "overview",
                "poster_path", "vote_average", "release_date", "first_air_date"})
            if (title.has(key))
                item.put(key, title.get(key));
        JSONArray genreIds = new JSONArray();
        JSONArray genres = title.getJSONArray("genres");
        for (int i = 0; i < genres.length(); i++)
            genreIds.put(genres.getJSONObject(i).getInt("id"));
        return item.put("genre_ids", genreIds);
    }

    private static void details(StandInServer server, HttpExchange exchange, String type) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");  // "", tmdb, 3, type, id
        try {
            JSONArray all = titles(server);
            for (int i = 0; path.length == 5 && i < all.length(); i++) {
                JSONObject title = all.getJSONObject(i);
                if (title.getString("media_type").equals(type) && String.valueOf(title.getInt("id")).equals(path[4])) {
                    title.remove("trending");
                    title.remove("media_type");
                    StandInServer.json(exchange, 200, title.toString());
                    return;
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        TmdbRoutes.notFound(exchange);
    }
}
