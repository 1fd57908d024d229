package unnamed;

import android.content.Context;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Volley HTTP stack that opens every connection through the HTTP proxy of the "proxy_host" and
 * "proxy_port" settings. isEnabled reads them and tells whether a proxy is set.
 */
public class ExtendedHttpStack extends HurlStack {
    public String proxyHost = "";
    public int proxyPort = 0;

    public boolean isEnabled(Context context) {
        proxyHost = TorrentiumUtils.getStringPreference("proxy_host", "", context).trim();
        try {
            proxyPort = Integer.parseInt(TorrentiumUtils.getStringPreference("proxy_port", "", context).trim());
        } catch (NumberFormatException e) {
            proxyPort = 0;
        }
        return !proxyHost.isEmpty() && proxyPort > 0;
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection(proxy);
        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        return connection;
    }
}
