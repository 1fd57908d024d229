package unnamed;

/**
 * A user-added search link: its title and a URL format whose %s receives the query.
 */
public class ProviderLink {
    public int id;
    public String title;
    public String urlFormat;
    public String query;

    public ProviderLink(int id, String title, String urlFormat, String query) {
        this.id = id;
        this.title = title;
        this.urlFormat = urlFormat;
        this.query = query;
    }
}
