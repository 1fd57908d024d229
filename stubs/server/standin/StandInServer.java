/*
 * Stand-in for the outside web services the app talks to: TMDB, Real-Debrid, OpenSubtitles, an
 * IP-info service and a file host of remote torrent lists. Not those services: one JDK HTTP server
 * on 127.0.0.1 that answers their routes from the small data files in stubs/data, computing each
 * answer from the request. The tests start it on a free port; the start example runs it too.
 *
 *   /tmdb/3/...        TMDB API: search, images (TmdbRoutes); trending, details (TrendingRoutes);
 *                      episodes (EpisodeRoutes)
 *   /debrid/...        Real-Debrid API (DebridRoutes)
 *   /opensubtitles/... OpenSubtitles REST (SubtitleRoutes)
 *   /ipinfo/json       IP info (IpInfoRoutes)
 *   /files/...         file host (FileHostRoutes)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    public final HttpServer http;
    /** The data folder, stubs/data. */
    public final File data;

    public StandInServer(int port, File data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        TmdbRoutes.register(this);
        TrendingRoutes.register(this);
        EpisodeRoutes.register(this);
        FileHostRoutes.register(this);
        DebridRoutes.register(this);
        SubtitleRoutes.register(this);
        IpInfoRoutes.register(this);
        http.start();
    }

    /** Starts on a free port with stubs/data. */
    public static StandInServer start() throws IOException {
        return new StandInServer(0, new File("stubs/data"));
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The request's query (or form body) parameters, decoded. */
    public static Map<String, String> params(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty())
            return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    public static Map<String, String> query(HttpExchange exchange) {
        return params(exchange.getRequestURI().getRawQuery());
    }

    public static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void json(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    /** Runs until killed: java standin.StandInServer [port]. */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8000, new File("stubs/data"));
        System.out.println("stand-in server on " + server.url());
    }
}
