package unnamed;

/**
 * One subtitle found by a search: its file name, language and .gz download link.
 */
public class SubtitleItem {
    public String fileName;
    public String language;
    public String downloadLink;

    public SubtitleItem(String fileName, String language, String downloadLink) {
        this.fileName = fileName;
        this.language = language;
        this.downloadLink = downloadLink;
    }

    public String getDownloadLink() {
        return downloadLink;
    }
}
