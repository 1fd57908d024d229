package unnamed;

import java.net.URLEncoder;

/**
 * Builds an OpenSubtitles REST search address, base/search/episode-E/query-Q/season-S/
 * sublanguageid-L, with the parts in the alphabetical order the service wants and the query
 * lowercased and URL-encoded. Season and episode are left out when not set. The base is the
 * "opensubtitles_url" setting, which subtitlesActivity copies into baseUrl before a search.
 */
public class SearchUrlBuilder {
    public static final String DEFAULT_BASE_URL = "https://rest.opensubtitles.org";
    public static String baseUrl = DEFAULT_BASE_URL;

    private String query = "";
    private int season = -1;
    private int episode = -1;
    private String language = "";

    public SearchUrlBuilder query(String query) {
        this.query = query;
        return this;
    }

    public SearchUrlBuilder season(int season) {
        this.season = season;
        return this;
    }

    public SearchUrlBuilder episode(int episode) {
        this.episode = episode;
        return this;
    }

    public SearchUrlBuilder language(String language) {
        this.language = language;
        return this;
    }

    public String build() {
        StringBuilder url = new StringBuilder(baseUrl).append("/search");
        if (episode > -1) url.append("/episode-").append(episode);
        try {
            url.append("/query-").append(URLEncoder.encode(query.trim().toLowerCase(), "UTF-8").replace("+", "%20"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        if (season > -1) url.append("/season-").append(season);
        url.append("/sublanguageid-").append(language);
        return url.toString();
    }
}
