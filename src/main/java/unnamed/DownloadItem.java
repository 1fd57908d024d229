package unnamed;

/**
 * One download of the Downloads screen: its aria2 gid (empty until the daemon took it), title,
 * URL, file path, status, progress in percent, the status line shown in the list, and thumbnail.
 */
public class DownloadItem {
    public static final int STATUS_NEW = 0;

    public String gid;
    public String title;
    public String url;
    public String path;
    public int status;
    public int progress;
    public String thumb;
    public String statusText = "";

    public DownloadItem(String gid, String title, String url, String path, int status, int progress, String thumb) {
        this.gid = gid;
        this.title = title;
        this.url = url;
        this.path = path;
        this.status = status;
        this.progress = progress;
        this.thumb = thumb;
    }
}
