/*
 * Stand-in for TMDB's title search and poster images (api.themoviedb.org/3 and image.tmdb.org/t/p),
 * as TmdbClient calls them. Not TMDB: it answers from stubs/data/tmdb-catalogue.json (images also
 * for the paths of tmdb-trending.json and episodes.json).
 *
 *   GET /tmdb/3/search/movie?query=..[&year=..]  movies whose title holds the query (and released that year)
 *   GET /tmdb/3/search/tv?query=..               shows whose name holds the query
 *   GET /tmdb/images/<size>/<path>               a PNG poster for a path the TMDB data files name, <size> "w342" etc. giving its width
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class TmdbRoutes {

    /** Every search answered, as "movie:Title" or "tv:Title", so a run can tell what was asked. */
    public static final List<String> searches = new CopyOnWriteArrayList<>();

    static void register(StandInServer server) {
        server.http.createContext("/tmdb/3/search/", exchange -> {
            try {
                search(server, exchange);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        server.http.createContext("/tmdb/images/", exchange -> image(server, exchange));
    }

    static JSONObject catalogue(StandInServer server) throws IOException, JSONException {
        return new JSONObject(server.read("tmdb-catalogue.json"));
    }

    /** Lower case, every run of other characters than letters and digits made one space. */
    static String words(String text) {
        return " " + text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim() + " ";
    }

    private static void search(StandInServer server, HttpExchange exchange) throws IOException, JSONException {
        String type = exchange.getRequestURI().getPath().substring("/tmdb/3/search/".length());
        Map<String, String> query = StandInServer.query(exchange);
        JSONObject catalogue = catalogue(server);
        if (!(type.equals("movie") || type.equals("tv")) || !query.containsKey("query")) {
            notFound(exchange);
            return;
        }
        searches.add(type + ":" + query.get("query"));
        String wanted = words(query.get("query"));
        String year = query.getOrDefault("year", "");
        String titleKey = type.equals("tv") ? "name" : "title";
        String dateKey = type.equals("tv") ? "first_air_date" : "release_date";
        JSONArray entries = catalogue.getJSONArray(type), exact = new JSONArray(), others = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            String title = words(entry.getString(titleKey)), original = words(entry.getString("original_" + titleKey));
            if (wanted.isBlank() || !(title.contains(wanted) || original.contains(wanted)))
                continue;
            if (!year.isEmpty() && !entry.getString(dateKey).startsWith(year))
                continue;
            // Whole-title matches come first, as the real search ranks them.
            (title.equals(wanted) || original.equals(wanted) ? exact : others).put(entry);
        }
        for (int i = 0; i < others.length(); i++)
            exact.put(others.get(i));
        JSONObject answer = new JSONObject().put("page", 1).put("results", exact)
                .put("total_results", exact.length()).put("total_pages", exact.length() > 0 ? 1 : 0);
        StandInServer.json(exchange, 200, answer.toString());
    }

    /** A plain poster in a colour of its own, for an image path that one of the TMDB data files names. */
    private static void image(StandInServer server, HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/", 5); // "", tmdb, images, size, file
        String data = server.read("tmdb-catalogue.json") + server.read("tmdb-trending.json") + server.read("episodes.json");
        if (parts.length < 5 || !data.contains("\"/" + parts[4] + "\"")) {
            StandInServer.send(exchange, 404, "text/plain", "no such image".getBytes());
            return;
        }
        int width = parts[3].matches("w\\d{2,4}") ? Integer.parseInt(parts[3].substring(1)) : 500;
        BufferedImage poster = new BufferedImage(width, width * 3 / 2, BufferedImage.TYPE_INT_RGB);
        int color = parts[4].hashCode() & 0x7f7f7f;
        for (int y = 0; y < poster.getHeight(); y++)
            for (int x = 0; x < width; x++)
                poster.setRGB(x, y, y < poster.getHeight() * 4 / 5 ? color : 0x101010);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(poster, "png", png);
        StandInServer.send(exchange, 200, "image/png", png.toByteArray());
    }

    /** TMDB's answer to an unknown resource. */
    static void notFound(HttpExchange exchange) throws IOException {
        StandInServer.json(exchange, 404,
                "{\"success\":false,\"status_code\":34,\"status_message\":\"The resource you requested could not be found.\"}");
    }
}
