/*
 * Stand-in for the file hosts that serve remote torrent lists and .torrent files (the lists that
 * TorrentListFetcher and RemoteMenuFragment read: a "#name;description" first line, then one link
 * a line). GET /files/<path> serves stubs/data/files/<path>; in a .txt list, "{host}" becomes
 * this server's address as the request names it, so the list's links point back here.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class FileHostRoutes {

    static void register(StandInServer server) {
        server.http.createContext("/files/", exchange -> serve(server, exchange));
    }

    private static void serve(StandInServer server, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(new File(server.data, "files"), path);
        if (path.contains("..") || !file.isFile()) {
            StandInServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        if (path.endsWith(".txt")) {
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            body = new String(body, StandardCharsets.UTF_8).replace("{host}", host).getBytes(StandardCharsets.UTF_8);
            StandInServer.send(exchange, 200, "text/plain; charset=utf-8", body);
        } else
            StandInServer.send(exchange, 200, "application/x-bittorrent", body);
    }
}
