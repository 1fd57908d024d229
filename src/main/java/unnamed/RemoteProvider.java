package unnamed;

/**
 * One remote torrent list: the name and description read from its header, and its URL.
 */
public class RemoteProvider {
    public String libraryName;
    public String url;
    public String remoteName;

    public RemoteProvider(String libraryName, String url, String remoteName) {
        this.libraryName = libraryName;
        this.url = url;
        this.remoteName = remoteName;
    }
}
