/*
 * Stand-in for the OpenSubtitles REST service (subtitle search and .gz downloads), as
 * SubtitleSearchClient and SubtitleDownloader call it. Not that service: it answers from the subtitle
 * set in stubs/data/subtitles (index.txt and its .srt files).
 *
 *   /opensubtitles/search/episode-E/query-Q/season-S/sublanguageid-L
 *       needs an X-User-Agent header; a JSON array of the set's subtitles whose title has every one
 *       of its words in Q, and whose season, episode and language (L, comma list) match
 *       the parts given: SubFileName, SubLanguageID, LanguageName, SubDownloadLink
 *   /opensubtitles/download/<srt file>.gz
 *       the .srt, gzipped on the fly
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

class SubtitleRoutes {

    static void register(StandInServer server) {
        server.http.createContext("/opensubtitles/search/", exchange -> search(server, exchange));
        server.http.createContext("/opensubtitles/download/", exchange -> download(server, exchange));
    }

    static void search(StandInServer server, HttpExchange exchange) throws IOException {
        String agent = exchange.getRequestHeaders().getFirst("X-User-Agent");
        if (agent == null || agent.isEmpty()) {
            StandInServer.json(exchange, 403, "{\"error\":\"no user agent\"}");
            return;
        }
        // The parts after /search/ are name-value pairs, each decoded on its own.
        Map<String, String> parts = new HashMap<>();
        String path = exchange.getRequestURI().getRawPath();
        for (String part : path.substring("/opensubtitles/search/".length()).split("/")) {
            int dash = part.indexOf('-');
            if (dash > 0)
                parts.put(part.substring(0, dash), URLDecoder.decode(part.substring(dash + 1), StandardCharsets.UTF_8));
        }
        List<String> query = words(parts.getOrDefault("query", ""));
        List<String> languages = Arrays.asList(parts.getOrDefault("sublanguageid", "all").split(","));
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        StringBuilder json = new StringBuilder("[");
        for (String line : server.read("subtitles/index.txt").split("\n")) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] f = line.trim().split(";", -1);
            if (!query.containsAll(words(f[3]))
                    || !languages.contains(f[1]) && !languages.contains("all")
                    || parts.containsKey("season") && !parts.get("season").equals(f[4])
                    || parts.containsKey("episode") && !parts.get("episode").equals(f[5]))
                continue;
            if (json.length() > 1)
                json.append(',');
            json.append("{\"SubFileName\":\"").append(f[0])
                    .append("\",\"SubLanguageID\":\"").append(f[1])
                    .append("\",\"LanguageName\":\"").append(f[2])
                    .append("\",\"SubDownloadLink\":\"").append(host).append("/opensubtitles/download/")
                    .append(URLEncoder.encode(f[0], StandardCharsets.UTF_8)).append(".gz\"}");
        }
        StandInServer.json(exchange, 200, json.append(']').toString());
    }

    /** Lowercase words of letters and digits: "show." and "Show" are both "show". */
    static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase().split("[^\\p{L}\\p{N}]+"))
            if (!word.isEmpty())
                words.add(word);
        return words;
    }

    static void download(StandInServer server, HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/opensubtitles/download/".length());
        File srt = new File(server.data, "subtitles/" + name.replaceFirst("\\.gz$", ""));
        if (!name.endsWith(".gz") || !srt.isFile()) {
            StandInServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(Files.readAllBytes(srt.toPath()));
        }
        StandInServer.send(exchange, 200, "application/x-gzip", gz.toByteArray());
    }
}
