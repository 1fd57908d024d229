/*
 * Stand-in for TMDB's episode details route (api.themoviedb.org /3/tv/{id}/season/{s}/episode/{e}),
 * which TmdbClient.getEpisode calls for the torrent screen's episode dialog. Not that service: it
 * answers from stubs/data/episodes.json, the episode whose show id, season and episode numbers the
 * path names, or 404 when the data has none.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

class EpisodeRoutes {

    static void register(StandInServer server) throws IOException {
        try {
            JSONArray shows = new JSONObject(server.read("episodes.json")).getJSONArray("shows");
            for (int i = 0; i < shows.length(); i++) {
                JSONArray episodes = shows.getJSONObject(i).getJSONArray("episodes");
                String prefix = "/tmdb/3/tv/" + shows.getJSONObject(i).getInt("id") + "/season/";
                // Only the episode paths of the shows in the data: show details stay with their own route.
                server.http.createContext(prefix, exchange -> {
                    String[] parts = exchange.getRequestURI().getPath().substring(prefix.length()).split("/");
                    JSONObject found = null;
                    for (int j = 0; parts.length == 3 && parts[1].equals("episode") && j < episodes.length(); j++) {
                        JSONObject episode = episodes.optJSONObject(j);
                        if (parts[0].equals(episode.optString("season_number"))
                                && parts[2].equals(episode.optString("episode_number"))) {
                            found = episode;
                        }
                    }
                    if (found != null) {
                        StandInServer.json(exchange, 200, found.toString());
                    } else {
                        TmdbRoutes.notFound(exchange);
                    }
                });
            }
        } catch (JSONException e) {
            throw new IOException("bad episodes.json", e);
        }
    }
}
