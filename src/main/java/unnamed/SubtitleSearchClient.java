package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Runs one OpenSubtitles REST search and reads its JSON array into SubtitleItems (file name,
 * language name and the .gz download link).
 */
public class SubtitleSearchClient {

    /** The service asks for the application's user agent in X-User-Agent. */
    public SubtitleItem[] search(String userAgent, String url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("User-Agent", userAgent);
        connection.setRequestProperty("X-User-Agent", userAgent);
        try (InputStream in = connection.getInputStream()) {
            JSONArray results = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            SubtitleItem[] items = new SubtitleItem[results.length()];
            for (int i = 0; i < items.length; i++) {
                JSONObject result = results.getJSONObject(i);
                items[i] = new SubtitleItem(result.optString("SubFileName"), result.optString("LanguageName"), result.optString("SubDownloadLink"));
            }
            return items;
        } finally {
            connection.disconnect();
        }
    }
}
