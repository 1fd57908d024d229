/*
 * Stand-in for an ipinfo-style IP information service (GET /json): the JSON description of the
 * address the request comes from. It answers the caller's address as the server sees it (through a
 * proxy, the proxy's); the host name is that address looked up by this machine.
 */
package standin;

import java.net.InetAddress;

/** /ipinfo/json: the caller's address as {"ip": ..., "hostname": ...}. */
class IpInfoRoutes {

    static void register(StandInServer server) {
        server.http.createContext("/ipinfo/json", exchange -> {
            InetAddress caller = exchange.getRemoteAddress().getAddress();
            StandInServer.json(exchange, 200, "{\"ip\": \"" + caller.getHostAddress()
                    + "\", \"hostname\": \"" + caller.getCanonicalHostName() + "\"}");
        });
    }
}
